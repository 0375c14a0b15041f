/*
 * Exercises the first-run compatibility check. PictureCamera replaces Camera.takePicture so that a
 * fixed JPEG goes straight to the JPEG callback. startAndClick starts the activity and reports a
 * 640x480 surface, so a camera can open. It then clicks every Button that carries a given label.
 * The tests cover a full pass with a light sensor present, a picture that fails, and skipping the
 * check.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityFirstRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirstRunTest.PictureCamera.class)
public class FirstRunTest {

    /**
     * The camera hands over a JPEG whose EXIF holds ISO 100 and 1/100 s.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The hex string is read two characters at a time into the byte array; it is passed on
            // as it stands.
            String hex = "FFD8FFE100484578696600004D4D002A00000008000187690004000000010000001A000000000002829A0005"
                    + "0000000100000038882700030000000100640000000000000000000100000064FFD9";
            byte[] picture = new byte[hex.length() / 2];
            for (int i = 0; i < picture.length; i++) {
                picture[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            // The JPEG callback runs before takePicture returns, and the camera argument is null.
            // The shutter and raw callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    private static ActivityFirstRun startAndClick(int label) {
        ActivityFirstRun activity = Robolectric.buildActivity(ActivityFirstRun.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.testCamera);
        // Without this size report the activity never opens a camera, as the failure test shows.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText can match several views. Only Buttons are clicked, so a TextView
        // showing the same label is passed over.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        return activity;
    }

    @Test
    public void testFindsTheSensorAndTheCameraAndShowsTheResults() {
        SensorManager sensors = (SensorManager) LightMeterTools.getInstance().getSystemService(Context.SENSOR_SERVICE);
        // The light sensor has to be registered before the activity starts, so its check can find
        // it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityFirstRun activity = startAndClick(R.string.firstrun_test);

        AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Compatible camera\nCompatible light sensor", ((TextView) results.findViewById(R.id.feedback)).getText().toString());
        assertEquals(R.drawable.yes, shadowOf(((ImageView) results.findViewById(R.id.cameracheck)).getDrawable()).getCreatedFromResId());
        // The first-run flag is already cleared while the results dialog is still showing.
        assertFalse(LightMeterTools.FIRSTRUN);
        results.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper must run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPictureShowsTheResultsAndUnmutesTheSystemSound() {
        // The surface never reports its size, so no camera is opened and takePicture fails.
        ActivityFirstRun activity = Robolectric.buildActivity(ActivityFirstRun.class).setup().get();
        // runTest is called directly with a null view instead of through the button.
        activity.runTest(null);
        AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(R.drawable.no, shadowOf(((ImageView) results.findViewById(R.id.cameracheck)).getDrawable()).getCreatedFromResId());
        // The system sound stream ends up unmuted even when the picture fails.
        assertFalse(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void skipEndsTheFirstRun() {
        // A fresh application for this test starts with the flag still set.
        assertTrue(LightMeterTools.FIRSTRUN);
        ActivityFirstRun activity = startAndClick(R.string.firstrun_skip);
        assertTrue(activity.isFinishing());
        assertFalse(LightMeterTools.preferences.getBoolean(LightMeterTools.FIRST_RUN, true));
    }
}
