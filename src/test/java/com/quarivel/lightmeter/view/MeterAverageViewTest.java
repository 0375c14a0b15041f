/*
 * Robolectric test of the averaging meter. From that meter it picks another meter, takes a reading
 * there, and returns it as a result. It then checks that the reading is named, stored in
 * preferences and weighted into the mean. The two activities are separate Robolectric instances,
 * so the test carries the result intent from the second back to the first by hand.
 */
package com.quarivel.lightmeter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityLightMeter;
import com.quarivel.lightmeter.model.AverageMeterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeterAverageViewTest {

	/**
	 * setup() drives the activity through create, start and resume, so its views exist when this
	 * returns.
	 */
	static ActivityLightMeter start(Intent i) {
		return Robolectric.buildActivity(ActivityLightMeter.class, i).setup().get();
	}

	/**
	 * Presses OK on the newest alert dialog, then idles the main looper so work posted by the
	 * click runs before the next assertion.
	 */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readingFromAnotherMeterIsNamedAndJoinsTheWeightedMean() {
		// Seeds the stored list with one reading, EV 10 at weight 300, before the activity starts
		// and loads it.
		MeterView.prefs.edit().putString("evaveragenew", "[{\"title\":\"a\",\"type\":\"b\",\"value\":10,\"weight\":300}]").commit();
		ActivityLightMeter a = start(new Intent(RuntimeEnvironment.getApplication(), ActivityLightMeter.class).putExtra("meter_type", 1));

		// The add button opens a dialog whose first content child is a list of meters; position 2
		// is the one this test picks.
		a.findViewById(R.id.addexposure).performClick();
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) content.getChildAt(0)).performItemClick(null, 2, 2);
		ok();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// Position 2 leads to meter_type 5, the manual meter, started for a result.
		assertEquals(5, started.intent.getIntExtra("meter_type", 0));

		// the manual meter: row 4 is EV 14; Back hands it to the caller
		ActivityLightMeter manual = start(started.intent);
		ListView rows = (ListView) manual.findViewById(R.id.myEVs);
		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		manual.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
		// Robolectric does not route results between the two instances, so the second one's result
		// intent is delivered to the first by hand.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(manual).getResultIntent());

		// a blank name gives "unnamed"
		ok();
		// Index 1 is the new reading, after the seeded one at index 0.
		AverageMeterItem added = (AverageMeterItem) ((ListView) a.findViewById(R.id.exposures)).getAdapter().getItem(1);
		assertEquals("unnamed", added.getTitle());
		assertEquals("Manual Meter", added.getType());
		assertEquals(14.0, added.getValue(), 0);
		// The new entry is written back to "evaveragenew" straight away.
		assertTrue(MeterView.prefs.getString("evaveragenew", "").contains("unnamed"));
		// (10 * 300 + 14 * 100) / 400
		assertEquals("11.0", ((TextView) a.findViewById(R.id.evView)).getText().toString());
	}
}
