/*
 * Tests the light meter screen on the manual meter. start launches ActivityLightMeter with
 * meter_type 5, takes the fragment from fragment_frame and idles. meter sets an EV on the meter
 * view, select moves a spinner, and text reads a TextView. The before hook points the fragment's
 * static preferences at the current application, and the after hook tears down whatever controller
 * start last created. Every test must call start, because close uses the controller it assigns.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import camera.sunnysixteen.standalone.R;

import com.amazon.device.ads.AdLayout;

import com.quarivel.lightmeter.activity.ActivityLightMeter;
import com.quarivel.lightmeter.utils.ValueListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The meter screen's jobs, driven through the manual meter (meter_type 5).
 */
@RunWith(RobolectricTestRunner.class)
public class LightMeterScreenTest {

	private ActivityController<ActivityLightMeter> controller;
	private ActivityLightMeter activity;
	private FragmentLightMeter fragment;

	@Before
	public void freshPreferences() {
		// The fragment keeps the preferences of the first test's Application; start each test like a new process.
		FragmentLightMeter.prefs = LightMeterTools.preferences;
		FragmentLightMeter.editor = LightMeterTools.editor;
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private void start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLightMeter.class).putExtra("meter_type", 5);
		controller = Robolectric.buildActivity(ActivityLightMeter.class, intent).setup();
		activity = controller.get();
		fragment = (FragmentLightMeter) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void meter(double ev) {
		// The idle runs work posted by the EV change before any field is read.
		fragment.meterView.setEV(ev);
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void select(int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		idle();
	}

	@Test
	public void tableShowsTheValuesAndTheSpinnersShiftTheResult() {
		start();
		meter(12);
		assertEquals("2.8", text(R.id.fView));
		assertEquals("200", text(R.id.isoView));
		assertEquals("1/1000", text(R.id.shutterView));
		assertEquals("12.0", text(R.id.evView));
		// 10240 lux divided by 951.3 foot-candles is about 10.764, the number of lux in one
		// foot-candle.
		assertEquals("fc: 951.3\nLux: 10240.0", text(R.id.fclux));
		// the free build fills the ad holder
		assertTrue(((ViewGroup) activity.findViewById(R.id.meter_ad_view)).getChildAt(0) instanceof AdLayout);

		// The display shows the base EV and, in brackets, the EV after adjustment: 12 + 1 - 3 =
		// 10. That net two stops moves the shutter from 1/1000 to 1/250.
		select(R.id.adjustView, 8); // +1.0
		select(R.id.ndView, 3); // 3 stops
		assertEquals("12.0 [10.0]", text(R.id.evView));
		assertEquals("1/250", text(R.id.shutterView));
	}

	@Test
	public void shutterAnglePreferenceShowsAngleAndFps() {
		LightMeterTools.editor.putBoolean("shutterangle", true).commit();
		start();
		// With the shutter-angle preference on, the flipper shows child 1, which reads 360.0
		// degrees and 25 fps before any metering.
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.vf)).getDisplayedChild());
		assertEquals("360.0", text(R.id.angleView));
		assertEquals("25", text(R.id.fpsView));
	}

	@Test
	public void longPressPicksTheCalculatedValue() {
		start();
		meter(12);
		// A long press makes ISO the calculated value. Two stops less light, EV 12 to 10, then
		// raise ISO from 200 to 800 while the shutter stays at 1/1000.
		activity.findViewById(R.id.isoView).performLongClick();
		assertEquals("Currently calculating: ISO", ShadowToast.getTextOfLatestToast());
		meter(10);
		assertEquals("800", text(R.id.isoView));
		assertEquals("1/1000", text(R.id.shutterView));
	}

	@Test
	public void tapOpensAPickerOrTheCalculatingNote() {
		start();
		meter(12);
		// Tapping the value being calculated shows a note instead of a picker.
		activity.findViewById(R.id.shutterView).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Currently calculating: Shutter Speed"));

		activity.findViewById(R.id.fView).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		List<Double> fstops = ValueListManager.getFStopList();
		// The picker opens with the current f-stop checked.
		assertEquals(fstops.indexOf(2.8), picker.getListView().getCheckedItemPosition());
		// 2.8 to 8.0 is three stops, so the calculated shutter goes from 1/1000 to 1/125, also
		// three stops.
		shadowOf(picker).clickOnItem(fstops.indexOf(8.0));
		assertEquals("8.0", text(R.id.fView));
		assertEquals("1/125", text(R.id.shutterView));
	}

	@Test
	public void valuesAreSavedPerMeter() {
		start();
		meter(12);
		select(R.id.ndView, 2);
		// Saving happens on teardown; the stored key starts with the meter's name.
		controller.pause().stop().destroy();
		assertEquals("12.0", LightMeterTools.preferences.getString("ManualsavedEV", null));

		start();
		// The restarted screen restores both the EV and the ND setting: 12 - 2 gives 10, and the
		// shutter is again 1/250.
		assertEquals("12.0 [10.0]", text(R.id.evView));
		assertEquals("1/250", text(R.id.shutterView));
	}

	@Test
	public void backHandsTheEvToTheCaller() {
		start();
		meter(12.34);
		// BaseActivity hands every result to the fragment, which has no child fragments
		fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
		// Back still returns RESULT_OK even after the fragment has handled a cancelled result.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// 12.34 comes back rounded to one decimal, 12.3.
		assertEquals(12.3, shadowOf(activity).getResultIntent().getDoubleExtra("ev", 0), 0);
	}

	@Test
	public void backAfterARotationStillHandsTheEv() {
		start();
		meter(12.34);
		// recreate builds a new activity instance, and the EV must survive it for back to return
		// it.
		activity = controller.recreate().get();
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(12.3, shadowOf(activity).getResultIntent().getDoubleExtra("ev", 0), 0);
	}

	@Test
	public void saveActionAppendsTheShotToTheLog() throws Exception {
		start();
		meter(12);
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertTrue(menu.performIdentifierAction(R.id.action_save, 0));
		// Two saves give three lines: the header and two rows.
		menu.performIdentifierAction(R.id.action_save, 0);

		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "LightMeterLog.csv").toPath());
		assertEquals(3, lines.size());
		assertEquals("Date,Meter,EV,F-Stop,Shutter,ISO,EV Adjust,ND", lines.get(0));
		// Each row starts with a date, so only its end is compared.
		assertTrue(lines.get(2).endsWith(",Manual,12.0,2.8,1/1000,200,0.0,0.0"));
	}

	@Test
	public void volumeKeyTogglesTheMeter() {
		start();
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Whether the meter is running is private, so it is read by reflection.
		assertFalse((Boolean) ReflectionHelpers.getField(fragment.meterView, "isMetering"));
	}

	@Test
	public void hideActionBarPreferenceKeepsTheBarHiddenOnResume() {
		LightMeterTools.editor.putBoolean("hide_action_bar", true).commit();
		start();
		// The pause and resume cycle checks that resuming hides the bar again.
		controller.pause().resume();
		assertFalse(activity.getSupportActionBar().isShowing());
	}
}
