/*
 * Robolectric tests of the light-sensor meter (meter_type 3). Light events are pushed through the
 * sensor-manager shadow, and the tests check the EV shown, peak-hold mode, starting and stopping
 * the listener, and the dialogs shown when no sensor is present.
 */
package com.quarivel.lightmeter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityLightMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeterSensorViewTest {

	Context app = RuntimeEnvironment.getApplication();
	ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	/**
	 * Built for every test but registered only by tests that call addSensor, which must come
	 * before start().
	 */
	Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);

	ActivityLightMeter start() {
		return Robolectric.buildActivity(ActivityLightMeter.class,
				new Intent(app, ActivityLightMeter.class).putExtra("meter_type", 3)).setup().get();
	}

	/**
	 * Sends each value in order to every registered listener, then idles and returns the EV shown.
	 */
	String lux(ActivityLightMeter a, float... values) {
		for (float v : values) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{v}).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(R.id.evView)).getText().toString();
	}

	@Test
	public void luxGivesTheEv() {
		sensors.addSensor(light);
		// 40 lux = 2.5 * 2^4
		assertEquals("4.0", lux(start(), 40));
	}

	@Test
	public void maxReadingModeKeepsThePeak() {
		// Set before start() so the view reads it on creation.
		MeterView.prefs.edit().putBoolean("maxsensorreading", true).commit();
		sensors.addSensor(light);
		// 100 lux is EV 5.3; the lower 40 after it is dropped
		assertEquals("5.3", lux(start(), 100, 40));
	}

	@Test
	public void toggleAndVolumeKeysStopAndStartTheSensor() {
		sensors.addSensor(light);
		ActivityLightMeter a = start();
		// A listener is registered as soon as the activity starts.
		assertFalse(sensors.getListeners().isEmpty());
		// Tapping the locked view unregisters it.
		a.findViewById(R.id.lockedView).performClick();
		assertTrue(sensors.getListeners().isEmpty());
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
		// Each volume-down key-up flips the state: the first restarts the sensor and the second
		// stops it again.
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, up);
		assertFalse(sensors.getListeners().isEmpty());
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, up);
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void noSensorIsNotCompatibleAndSupportDialogShowsOnFirstAndEveryFifthStart() {
		// No sensor is added, and the six activities share preferences, so the start count runs on
		// across them.
		ActivityLightMeter first = start();
		for (int i = 1; i < 6; i++) {
			start();
		}
		String nc = app.getString(R.string.dialog_error_not_compatible);
		String support = app.getString(R.string.support_this_app_description);
		List<String> shown = new ArrayList<String>();
		// The dialogs shown by all six activities, in order.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			shown.add(shadowOf((AlertDialog) d).getMessage().toString());
		}
		List<String> expected = new ArrayList<String>();
		// Each start shows not-compatible; i % 5 == 0 adds the support dialog on starts 1 and 6.
		for (int i = 0; i < 6; i++) {
			expected.add(nc);
			if (i % 5 == 0) {
				expected.add(support);
			}
		}
		assertEquals(expected, shown);
		// its purchase button opens the purchase link
		((AlertDialog) ShadowDialog.getShownDialogs().get(1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Index 1 is the first activity's support dialog; idling lets its click start the purchase
		// intent before that activity is asked for it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=lightmeter.hardware.lightsensor", shadowOf(first).getNextStartedActivity().getData().toString());
	}
}
