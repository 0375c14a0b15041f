/*
 * Robolectric tests of the exposure arithmetic. They check the solvers that find EV, shutter,
 * f-stop or ISO from the other three values, shutter parsing and printing, and how custom values
 * saved as JSON in preferences join the value lists. The last test writes its preferences through
 * LightMeterTools.editor before it asks ValueListManager or the solvers for anything.
 */
package com.quarivel.lightmeter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.utils.ValueListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExposureTest {

	/**
	 * Shared 1/125 s shutter. Shutter equality is by value, which is why a freshly solved Shutter
	 * can be compared with it.
	 */
	private final Shutter s125 = new Shutter("1/125");

	@Test
	public void eachModeSolvesForItsValue() {
		// f/8 at 1/125 s: log2(64 * 125) = 12.97 at ISO 100, two stops less at ISO 400.
		assertEquals(12.97, EV.calc(8, 100, s125), 0.01);
		assertEquals(10.97, EV.calc(8, 400, s125), 0.01);
		// Exactly, 2^13 / 64 gives 1/128 s, but the result equals 1/125, so the solver returns the
		// nearest listed shutter.
		assertEquals(s125, Shutter.calc(13, 100, 8));
		// The exact aperture is sqrt(8192 / 125) ≈ 8.09, yet the delta is 0, so the answer snaps
		// to the listed f/8.
		assertEquals(8.0, FStop.calc(13, 100, s125), 0);
		// The exact value is about 100 · 2^0.03 ≈ 102, and it rounds to the listed 100.
		assertEquals(100, ISO.calc(13, 8, s125));
		// EV 0 is 2.5 lux, so lux = 2.5 · 2^EV.
		assertEquals(0, EV.luxToEV(2.5), 1e-9);
	}

	@Test
	public void shutterReadsFractionsAndDecimalsAndRejectsTheRest() {
		assertEquals(1 / 60.0, Shutter.value("1/60"), 0);
		// A fraction needs no 1 on top: 28/10 reads as 2.8 s.
		assertEquals(2.8, Shutter.value("28/10"), 1e-12);
		// Durations under a second print as 1/x, so 0.4 s becomes 1/2.5; whole seconds get an "s"
		// suffix.
		assertEquals("1/2.5", new Shutter("0.4").toString());
		assertEquals("2s", new Shutter("2").toString());
		// Each string must throw NumberFormatException; fail(bad) names the one that parsed.
		for (String bad : new String[]{"abc", "", "1/", "1/2/3"}) {
			try {
				Shutter.value(bad);
				fail(bad);
			} catch (NumberFormatException expected) {
			}
		}
	}

	@Test
	public void customValuesJoinTheListsAndIsoStaysInBounds() {
		SavedCustomValues saved = new SavedCustomValues();
		Shutter s90 = new Shutter("1/90");
		saved.fstops.add(3.3);
		saved.isos.add(300);
		saved.shutters.add(s90);
		// Custom values go in as Gson JSON under "savedCustomValues", with the ISO bounds as
		// strings; commit() writes them before the lists are read.
		LightMeterTools.editor.putString("savedCustomValues", new Gson().toJson(saved))
				.putString("iso_min", "100").putString("iso_max", "400").commit();

		List<Shutter> shutters = ValueListManager.getShutterList();
		// The custom 1/90 sits right after 1/100, so custom shutters are merged in order rather
		// than appended.
		assertEquals(shutters.indexOf(new Shutter("1/100")) + 1, shutters.indexOf(s90));
		// The custom f/3.3 and 1/90 come back unchanged from the solvers instead of snapping to a
		// standard value.
		assertEquals(3.3, FStop.calc(EV.calc(3.3, 100, s90), 100, s90), 0);
		assertEquals(s90, Shutter.calc(EV.calc(3.3, 300, s90), 300, 3.3));
		assertEquals(Arrays.asList(100, 125, 160, 200, 250, 300, 320, 400), ValueListManager.getISOListBounded());
		// EV 0 at f/8 and 1/125 would need about 100 · 2^12.97 ≈ 800000 ISO, which is clamped to
		// the iso_max of 400.
		assertEquals(400, ISO.calc(0, 8, s125));
	}
}
