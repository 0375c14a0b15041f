/*
 * Covers the depth-of-field calculator, the grey card and the quick-launch entry activities.
 * enterDistance taps the distance field, types into the latest dialog, confirms and idles. The DOF
 * test checks the default results, a rejected entry, the switch to infinite limits, and that
 * inputs saved to preferences reload on a new screen. The quick-launch test starts each entry
 * activity directly and checks which meter it opens.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityDOFCalculator;
import com.quarivel.lightmeter.activity.ActivityGreyCard;
import com.quarivel.lightmeter.activity.ActivityLightMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private static String text(ActivityDOFCalculator dof, int id) {
        return ((TextView) dof.findViewById(id)).getText().toString();
    }

    private static void enterDistance(ActivityDOFCalculator dof, String value) {
        dof.findViewById(R.id.distance).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the posted recalculation finish before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dofCalculatorGivesLimitsAndSavesItsInputs() {
        ActivityDOFCalculator dof = Robolectric.buildActivity(ActivityDOFCalculator.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Defaults: 50 mm, f/2.8, Film 8x10 (0.2 mm), 10 ft: H = 4514.3 mm.
        assertEquals("Hyperfocal distance: 14.81 ft", text(dof, R.id.hyperfocal));
        assertEquals("5.98 ft", text(dof, R.id.neartag));
        assertEquals("30.44 ft", text(dof, R.id.fartag));
        // The depth is the far limit minus the near limit: 30.44 - 5.98 = 24.46.
        assertEquals("24.46 ft", text(dof, R.id.doftag));

        enterDistance(dof, "far");
        assertEquals("'far' is not a valid entry", ShadowToast.getTextOfLatestToast());
        // A rejected entry leaves the distance at its previous 10.0.
        assertEquals("10.0", text(dof, R.id.distance));

        enterDistance(dof, "20");
        // 20 ft lies beyond the 14.81 ft hyperfocal distance, so the far limit and the depth
        // become Infinite.
        assertEquals("Infinite", text(dof, R.id.fartag));
        assertEquals("Infinite", text(dof, R.id.doftag));
        assertEquals("20.0", text(dof, R.id.distance));
        assertEquals("50.0", text(dof, R.id.focallength));
        // The distance is saved as a string, not a number.
        assertEquals("20.0", LightMeterTools.preferences.getString("savedDistance", null));
        // A new screen starts from the saved inputs.
        dof = Robolectric.buildActivity(ActivityDOFCalculator.class).setup().get();
        assertEquals("20.0", text(dof, R.id.distance));
    }

    @Test
    public void greyCardShowsMiddleGrey() {
        ActivityGreyCard card = Robolectric.buildActivity(ActivityGreyCard.class).setup().get();
        ViewGroup frame = (ViewGroup) card.findViewById(R.id.fragment_frame);
        // 0xFF777777 is opaque, with each colour channel at 0x77, which is 119 out of 255.
        assertEquals(0xFF777777, ((ColorDrawable) frame.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void quickLaunchEntriesOpenTheirMeters() throws Exception {
        String[] entries = {".LaunchCameraMeter", ".LaunchSensorMeter"};
        for (int i = 0; i < 2; i++) {
            // The names the preferences enable, declared and disabled until then.
            ComponentName name = new ComponentName(LightMeterTools.getInstance(), LightMeterTools.getInstance().getString(R.string.package_name) + entries[i]);
            // Without MATCH_DISABLED_COMPONENTS a disabled component's info would not be returned.
            assertFalse(LightMeterTools.getInstance().getPackageManager().getActivityInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);

            Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(name);
            // The entry activity is started directly; it forwards to the meter instead of showing
            // its own screen.
            android.app.Activity entry = Robolectric.buildActivity(Class.forName(name.getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
            Intent meter = shadowOf(entry).getNextStartedActivity();
            assertEquals(ActivityLightMeter.class.getName(), meter.getComponent().getClassName());
            // The camera entry asks for meter_type 2 and the sensor entry asks for 3.
            assertEquals(2 + i, meter.getExtras().getInt("meter_type"));
        }
    }
}
