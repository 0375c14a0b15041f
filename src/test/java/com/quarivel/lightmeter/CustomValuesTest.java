/*
 * Drives the custom-values screen through its list rows. clickRow taps a row's button and, when
 * given an entry, types it into the latest dialog and confirms it. rows joins every row's text
 * with bars, so a single assertEquals checks the whole list. The one test adds values, rejects bad
 * entries, removes a value, and then checks the stored preference and the lists the pickers read
 * from ValueListManager.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityCustomValues;
import com.quarivel.lightmeter.model.Shutter;
import com.quarivel.lightmeter.utils.ValueListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// One test: FragmentCustomValues keeps the first test's preferences in static fields.
@RunWith(RobolectricTestRunner.class)
public class CustomValuesTest {

    private ListView list;

    private void clickRow(int position, String entry) {
        // The row is looked up by its current position, so callers must count headers and values
        // already in the list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.button).performClick();
        if (entry != null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.value)).setText(entry);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted after confirming run before the next check reads
        // the rows or the toast.
        shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String rows() {
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(((TextView) adapter.getView(i, null, list).findViewById(R.id.text)).getText()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void valuesAreAddedRemovedSavedAndJoinThePickers() {
        ActivityCustomValues activity = Robolectric.buildActivity(ActivityCustomValues.class).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals("F-Stop|Shutter Speed|ISO Speed|", rows());

        // Positions move as values join: after 0.7 goes under F-Stop, Shutter Speed moves from 1
        // to 2. After 1/3000 is added, ISO Speed moves to 4.
        clickRow(0, "0.7");
        clickRow(2, "1/3000");
        clickRow(4, "12");
        clickRow(4, "3");
        // ISO values come out in ascending order, 3 before 12, even though 12 was added first.
        assertEquals("F-Stop|0.7|Shutter Speed|1/3000|ISO Speed|3|12|", rows());

        clickRow(4, "twelve");
        assertEquals("'twelve' is not a valid entry", ShadowToast.getTextOfLatestToast());
        // Both bad entries are refused with a toast and leave the list exactly as it was.
        clickRow(2, "1/0");
        assertEquals("'1/0' is not a valid entry", ShadowToast.getTextOfLatestToast());
        assertEquals("F-Stop|0.7|Shutter Speed|1/3000|ISO Speed|3|12|", rows());
        assertFalse(activity.isFinishing());

        // Row 5 is the value 3. Its button removes it without a dialog, which is why no entry is
        // passed.
        clickRow(5, null);
        assertEquals("F-Stop|0.7|Shutter Speed|1/3000|ISO Speed|12|", rows());
        // The stored value is JSON, so the test checks for fragments of it instead of the whole
        // string.
        String saved = LightMeterTools.preferences.getString("savedCustomValues", null);
        assertTrue(saved, saved.contains("\"fstops\":[0.7]") && saved.contains("\"isos\":[12]"));

        assertTrue(ValueListManager.getFStopList().contains(0.7));
        assertTrue(ValueListManager.getShutterList().contains(new Shutter("1/3000")));
        assertTrue(ValueListManager.getISOList().contains(12));
        // A removed value also drops out of the ISO picker list, not only out of this screen.
        assertFalse(ValueListManager.getISOList().contains(3));
    }
}
