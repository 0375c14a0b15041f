/*
 * Robolectric test of the tutorial meter (meter_type 4). It listens on the Otto bus and shows that
 * a touch down does nothing, while a touch up sets the overlay's point and posts exactly one
 * EvValue.
 */
package com.quarivel.lightmeter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.activity.ActivityLightMeter;
import com.quarivel.lightmeter.model.EvValue;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeterTutorialViewTest {

	/**
	 * Gathers the value of each EvValue posted on the bus after the subscriber is registered.
	 */
	final List<Double> evs = new ArrayList<Double>();

	@Test
	public void tapSetsThePointAndReportsAnEv() {
		ActivityLightMeter a = Robolectric.buildActivity(ActivityLightMeter.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityLightMeter.class).putExtra("meter_type", 4)).setup().get();
		// Registered after setup(), so only EVs posted by the touches below are counted.
		LightMeterTools.getBus().register(new Object() {
			@Subscribe public void ev(EvValue v) {
				evs.add(v.getValue());
			}
		});
		CameraOverlay overlay = (CameraOverlay) a.findViewById(R.id.cameraoverlay);
		// ACTION_DOWN alone sets no point and posts no EV.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(overlay.getPoint());
		assertTrue(evs.isEmpty());

		// ACTION_UP at the same spot sets the point and posts one EV.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new Point(30, 40), overlay.getPoint());
		assertEquals(1, evs.size());
		// The test checks only that the EV lies in [0, 16), not its exact value.
		assertTrue(evs.get(0) >= 0 && evs.get(0) < 16);
	}
}
