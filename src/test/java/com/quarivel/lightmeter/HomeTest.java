/*
 * Checks the home screen's tile grid and slide-out drawer, and the mapping from action codes to
 * launched screens and store links. start builds ActivityHome and idles the main looper so posted
 * setup is done. grid and nextUri shorten lookups; nextUri reads the data URI of the next started
 * activity. The expected tile count changes with the banner, with the add-on being installed, and
 * with the camera2 preference.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityCustomValues;
import com.quarivel.lightmeter.activity.ActivityDOFCalculator;
import com.quarivel.lightmeter.activity.ActivityGreyCard;
import com.quarivel.lightmeter.activity.ActivityHome;
import com.quarivel.lightmeter.activity.ActivityLightMeter;
import com.quarivel.lightmeter.activity.ActivityPreferences;
import com.quarivel.lightmeter.model.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ActivityHome start() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The grid's view holders are only looked up after this idle, so posted setup has to
        // finish first.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private RecyclerView grid(ActivityHome home) {
        return (RecyclerView) home.findViewById(R.id.grid);
    }

    private String nextUri(ActivityHome home) {
        return shadowOf(home).getNextStartedActivity().getData().toString();
    }

    @Test
    public void homeShowsTheToolsTheDrawerAndTheBanner() {
        ActivityHome home = start();
        RecyclerView grid = grid(home);
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        // The banner heads the 13 tools and spans the row.
        assertEquals(14, grid.getAdapter().getItemCount());
        assertEquals(13, drawer.getAdapter().getCount());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // The banner takes all 3 spans of a row, and each tool takes one, so tools sit three to a
        // row under the banner.
        assertEquals(3, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
        assertEquals("Camera Meter", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nav_item_title)).getText().toString());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        assertEquals("market://details?id=com.example.android.lightmeterv2.free", nextUri(home));

        // Closing the banner takes effect only after the 2-second idle. It stores newapp, so the
        // count drops to 13 and stays at 13 on a new start.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(LightMeterTools.preferences.getBoolean("newapp", false));
        assertEquals(13, grid.getAdapter().getItemCount());
        assertEquals(13, grid(start()).getAdapter().getItemCount());
    }

    @Test
    public void tilesAndDrawerRowsOpenTheirTools() {
        ActivityHome home = start();
        // Grid position 2 is the second tool, because position 1 is Camera Meter; it opens the
        // light meter with meter_type 3.
        grid(home).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent sensor = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLightMeter.class.getName(), sensor.getComponent().getClassName());
        assertEquals(3, sensor.getIntExtra("meter_type", 0));

        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        // Drawer positions have no banner in front of them, so they differ from grid positions.
        drawer.performItemClick(null, 4, 4);
        assertEquals(ActivityDOFCalculator.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Meter codes map to meter_type: 2→2, 3→6, 4→3, 5→5, 6→1, 16→4.
        int[][] meters = {{2, 2}, {3, 6}, {4, 3}, {5, 5}, {6, 1}, {16, 4}};
        for (int[] meter : meters) {
            home.displayView(meter[0]);
            assertEquals(meter[1], shadowOf(home).getNextStartedActivity().getIntExtra("meter_type", 0));
        }
        Object[][] screens = {{7, ActivityDOFCalculator.class}, {9, ActivityGreyCard.class},
                {10, ActivityPreferences.class}, {11, ActivityCustomValues.class}};
        for (Object[] screen : screens) {
            home.displayView((Integer) screen[0]);
            assertEquals(((Class) screen[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.displayView(12);
        // The mail intent comes wrapped in a chooser; the SEND intent itself is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        home.displayView(13);
        assertEquals("market://details?id=lightmeter.hardware.lightsensor", nextUri(home));
        home.displayView(14);
        assertEquals("market://details?id=camera.sunnysixteen.standalone", nextUri(home));
        home.displayView(15);
        assertEquals("http://youtu.be/m7R9NemPbng", nextUri(home));
    }

    @Test
    public void exifAddOnOpensWhenInstalledAndOtherwiseSaysSo() {
        ActivityHome home = start();
        // While the add-on package is missing, action 8 shows a dialog instead of starting
        // anything.
        home.displayView(8);
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.dialog_package_not_installed), shadowOf(missing).getMessage().toString());

        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo addOn = new PackageInfo();
        addOn.packageName = "com.example.lmt_exifreader";
        // The app sees the add-on only when the package is installed and also resolves a launcher
        // intent for it.
        packages.installPackage(addOn);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(addOn.packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = addOn.packageName;
        info.activityInfo.name = "Reader";
        packages.addResolveInfoForIntent(launch, info);

        // The grid is built when the activity starts, so a new start is needed for the extra tile,
        // giving 15.
        home = start();
        assertEquals(15, grid(home).getAdapter().getItemCount());
        home.displayView(8);
        assertEquals(addOn.packageName, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void camera2IsListedWhenEnabled() {
        LightMeterTools.preferences.edit().putBoolean("enable_camera2", true).commit();
        ActivityHome home = start();
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        // Enabling camera2 puts an item with action 3 second in the drawer and adds one tile to
        // the grid.
        assertEquals(3, ((NavDrawerItem) drawer.getAdapter().getItem(1)).getAction());
        assertEquals(15, grid(home).getAdapter().getItemCount());
    }
}
