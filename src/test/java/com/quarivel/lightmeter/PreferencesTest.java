/*
 * Checks the preferences screen in the free build. Paid-only entries are present but disabled, and
 * the ISO ceiling list has as many entries as the ISO value list. Choosing German stores de as the
 * forced language, and a screen built afterwards shows German drawer titles.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityGreyCard;
import com.quarivel.lightmeter.activity.ActivityPreferences;
import com.quarivel.lightmeter.model.NavDrawerItem;
import com.quarivel.lightmeter.utils.ValueListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void preferencesKeepPaidOptionsOffAndSwitchTheLanguage() {
        ActivityController<ActivityPreferences> controller = Robolectric.buildActivity(ActivityPreferences.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPreferences fragment = (FragmentPreferences) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        // The free build: camera2 and the quick-launch entries are shown but disabled.
        for (String key : new String[]{"enable_camera2", "camera_quick_launch", "sensor_quick_launch"}) {
            // The key is the assertion message, so a failure names the entry.
            assertFalse(key, fragment.findPreference(key).isEnabled());
        }
        // The iso_max choices come from the same ISO list that the pickers use.
        assertEquals(ValueListManager.getISOList().size(), ((ListPreference) fragment.findPreference("iso_max")).getEntries().length);

        // The language row's dialog; German is its second entry. The dialog's own dismiss is posted
        // to its window, which is not attached here.
        fragment.getListView().performItemClick(null, 0, 0);
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(1);
        languages.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is stored as a language code.
        assertEquals("de", LightMeterTools.preferences.getString("force_localization", null));

        // The next screen, opened from the drawer, is in German.
        ActivityGreyCard next = Robolectric.buildActivity(ActivityGreyCard.class).setup().get();
        ListView drawer = (ListView) next.findViewById(R.id.list_slidermenu);
        assertEquals("Kamera-Messer", ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());
    }
}
