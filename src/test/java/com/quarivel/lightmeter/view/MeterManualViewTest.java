/*
 * Robolectric tests of the manual meter (meter_type 5). Clicking a list row either sets a fixed
 * scene EV or opens an entry dialog, and evView is read after the main looper idles.
 */
package com.quarivel.lightmeter.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityLightMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MeterManualViewTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own activity.
	 */
	ActivityLightMeter a = Robolectric.buildActivity(ActivityLightMeter.class,
			new Intent(RuntimeEnvironment.getApplication(), ActivityLightMeter.class).putExtra("meter_type", 5)).setup().get();

	String clickRow(int row) {
		ListView lv = (ListView) a.findViewById(R.id.myEVs);
		// Builds the row's view and clicks it, as a user tap would, then returns the EV shown.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return ev();
	}

	String ev() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(R.id.evView)).getText().toString();
	}

	/**
	 * Types into the EditText of the newest alert dialog and presses OK.
	 */
	void enter(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void sceneRowSetsItsEv() {
		// row 3: "Bright sun", EV 15
		assertEquals("15.0", clickRow(3));
	}

	@Test
	public void luxRowConvertsAndBlankEntryChangesNothing() {
		// Row 1 opens a lux entry dialog.
		clickRow(1);
		enter("40");
		// 40 lux = 2.5 * 2^4
		assertEquals("4.0", ev());
		clickRow(0);
		// A blank entry in row 0's dialog leaves the earlier 4.0 in place.
		enter("");
		assertEquals("4.0", ev());
	}
}
