/*
 * Robolectric tests of the camera meter. The JpegCamera shadow hands back a JPEG built here and
 * reports zoom and metering-area limits. The Session shadow keeps the camera2 repeating-request
 * callback so a capture result can be fed in. start() sets preferences and the static shadow
 * fields, registers a back and a front camera, opens meter_type 2 and fires surfaceCreated. The
 * tests then touch the toggle, overlay, zoom bar or camera chooser and read evView after idling
 * the main looper.
 */
package com.quarivel.lightmeter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.activity.ActivityLightMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Registering both nested shadows here makes every Camera and CameraCaptureSessionImpl in these
 * tests use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeterCameraViewTest.JpegCamera.class, MeterCameraViewTest.Session.class})
public class MeterCameraViewTest {

	/**
	 * Its pictures are the test's JPEG; zoom up to 30; metering areas as given.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Given back by every takePicture; null in tests that never take a picture.
		 */
		static byte[] jpeg;
		/**
		 * Reported as max-num-metering-areas; 0 makes the view meter the tapped pixels itself.
		 */
		static int areas;

		@Implementation
		protected static Camera open(int id) {
			// Delegates to ShadowCamera.open, then adds zoom support with a maximum of 30, which
			// the zoom test halves to 15.
			Camera camera = ShadowCamera.open(id);
			Camera.Parameters p = camera.getParameters();
			p.set("zoom-supported", "true");
			p.set("max-zoom", 30);
			p.set("max-num-metering-areas", areas);
			return camera;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
			// Calls the JPEG callback at once on the caller's thread, with the static bytes; the
			// shutter and raw callbacks are never called.
			jpg.onPictureTaken(jpeg, null);
		}
	}

	/**
	 * Keeps the repeating request's callback.
	 */
	@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
	public static class Session extends ShadowCameraCaptureSessionImpl {
		static CameraCaptureSession.CaptureCallback callback;

		@Implementation
		protected int setRepeatingRequest(CaptureRequest r, CameraCaptureSession.CaptureCallback c, Handler h) {
			// Stores the callback for camera2CaptureResultGivesEv. No request is ever run, and 1
			// is returned as the sequence id.
			callback = c;
			return 1;
		}
	}

	// Set by open() and read by ev() and the tests.
	Activity a;

	/**
	 * A grey (64/255) JPEG; with exif, f/2.8, ISO 100 and 1/100 s: EV 9.6.
	 */
	static byte[] jpeg(boolean exif) throws Exception {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(64, 64, 64));
		g.fillRect(0, 0, 200, 200);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		byte[] image = out.toByteArray();
		// The image's own 2-byte SOI is skipped below, so the 94 extra bytes hold the new SOI plus
		// an APP1 segment of marker and 92 length bytes.
		ByteBuffer b = ByteBuffer.allocate(94 + image.length).putShort((short) 0xFFD8);
		// Without Exif, the buffer holds only SOI and the image data, which leads to the
		// not-compatible path.
		if (exif) {
			// APP1: big-endian TIFF; IFD0 at 8 points to the Exif IFD at 26, its values at 68
			b.putShort((short) 0xFFE1).putShort((short) 92).put("Exif\0\0".getBytes()).putInt(0x4D4D002A).putInt(8)
					.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0)
					.putShort((short) 3).putShort((short) 0x829A).putShort((short) 5).putInt(1).putInt(68)
					.putShort((short) 0x829D).putShort((short) 5).putInt(1).putInt(76)
					.putShort((short) 0x8827).putShort((short) 3).putInt(1).putInt(100 << 16).putInt(0)
					.putInt(1).putInt(100).putInt(28).putInt(10);
		}
		// The image's SOI is skipped because the buffer already starts with one, so APP1 comes
		// directly after SOI where Exif readers look for it.
		b.put(image, 2, image.length - 2);
		// Trims to what was written; without Exif the 94 unused bytes would otherwise trail the
		// image.
		return Arrays.copyOf(b.array(), b.position());
	}

	void open(int type) {
		a = Robolectric.buildActivity(ActivityLightMeter.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityLightMeter.class).putExtra("meter_type", type)).setup().get();
	}

	/**
	 * The camera meter with a back and a front camera, once its surface is created
	 */
	MeterCameraView start(boolean live, int areas, byte[] picture) {
		// The preferences are committed before open() so the view reads them on creation; the test
		// treats "cameradelay" as the live timer's period in ms.
		MeterView.prefs.edit().putBoolean("livecamerameter", live).putString("cameradelay", "10").commit();
		JpegCamera.areas = areas;
		JpegCamera.jpeg = picture;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A default CameraInfo faces back, since CAMERA_FACING_BACK is 0; id 1 is made
		// front-facing.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		open(2);
		CameraPreview p = (CameraPreview) a.findViewById(R.id.cameraview);
		// getSurface is overridden to return a real Surface, so the preview display the first test
		// checks is non-null.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface();
			}
		};
		// Robolectric never creates surfaces, so surfaceCreated is sent by hand, which starts the
		// preview.
		for (SurfaceHolder.Callback c : shadowOf(p).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(holder);
		// The preview sits two levels below MeterCameraView.
		return (MeterCameraView) p.getParent().getParent();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are 0 and the meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	String ev() {
		// Idles first, so UI updates posted by callbacks reach evView.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(R.id.evView)).getText().toString();
	}

	@Test
	public void previewRunsAndEachTapsPictureExifGivesEv() throws Exception {
		MeterCameraView v = start(false, 0, jpeg(true));
		Camera camera = v.cameraPreview.getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).getPreviewDisplay() != null);
		// In non-live mode, a DOWN on the toggle takes one picture.
		touch(v.toggle, MotionEvent.ACTION_DOWN, 0, 0);
		// log2(2.8² · 100) = log2(784) ≈ 9.61 at ISO 100; the view shows one decimal and the toast
		// shows more.
		assertEquals("9.6", ev());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("EV:9.61"));
	}

	@Test
	public void liveModeMetersTillTheToggleStopsIt() throws Exception {
		MeterCameraView v = start(true, 0, jpeg(true));
		Camera first = v.cameraPreview.getCamera();
		touch(v.toggle, MotionEvent.ACTION_DOWN, 0, 0);
		// In live mode, the first toggle releases the camera and turns the preview off.
		assertTrue(shadowOf(first).isReleased());
		assertFalse(v.cameraPreview.isPreviewOn());
		touch(v.toggle, MotionEvent.ACTION_DOWN, 0, 0);
		assertTrue(v.cameraPreview.isPreviewOn());
		// the timer asks for a picture every 10 ms
		for (int i = 0; i < 200 && !ev().equals("9.6"); i++)
			Thread.sleep(10);
		// Stopping live mode keeps the last EV shown.
		touch(v.toggle, MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals("9.6", ev());
	}

	@Test
	public void tapSetsTheCamerasMeteringArea() {
		// One metering area is offered, so a tap should set a camera area; no picture is needed.
		MeterCameraView v = start(false, 1, null);
		touch(v.co, MotionEvent.ACTION_UP, v.co.getWidth() / 2, v.co.getHeight() / 2);
		// Camera areas run from -1000 to 1000 with 0 at the centre, so a centre tap becomes a
		// 50-by-50 box around the origin.
		assertEquals(new Rect(-25, -25, 25, 25), v.cameraPreview.getCamera().getParameters().getMeteringAreas().get(0).rect);
	}

	@Test
	public void withoutMeteringAreasTheTappedPixelsGiveTheEv() throws Exception {
		// With no metering areas, tap first and then shoot, so the EV comes from the JPEG's pixels
		// at the tap.
		MeterCameraView v = start(false, 0, jpeg(true));
		touch(v.co, MotionEvent.ACTION_UP, v.co.getWidth() / 2, v.co.getHeight() / 2);
		touch(v.toggle, MotionEvent.ACTION_DOWN, 0, 0);
		// luminance 64/255 is one stop under mid-grey
		assertEquals("8.6", ev());
	}

	@Test
	public void zoomBarZoomsTheCamera() {
		MeterCameraView v = start(false, 0, null);
		// Called only to idle, so the view can show the zoom bar once the camera reports zoom
		// support.
		ev();
		assertEquals(View.VISIBLE, v.zoom.getVisibility());
		// half way up: 50% of max zoom 30
		touch(v.zoom, MotionEvent.ACTION_DOWN, 0, v.zoom.getHeight() / 2f);
		assertEquals(15, v.cameraPreview.getCamera().getParameters().getZoom());
	}

	@Test
	public void cameraChoiceOpensTheChosenCamera() {
		MeterCameraView v = start(false, 0, null);
		Camera back = v.cameraPreview.getCamera();
		// The chooser is shown because two cameras are registered.
		assertEquals(View.VISIBLE, v.cameraSelect.getVisibility());
		v.cameraSelect.performClick();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Labels come from each camera's facing plus a 1-based number.
		assertEquals("Back camera (1)", d.getItems()[0].toString());
		assertEquals("Front camera (2)", d.getItems()[1].toString());
		// Choosing item 1 must release the back camera, open id 1 and restart the preview.
		d.clickOnItem(1);
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, v.cameraPreview.getCameraID());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(v.cameraPreview.isPreviewOn());
	}

	@Test
	public void pictureWithoutExifBringsNotCompatible() throws Exception {
		// Without Exif, the picture gives no reading, so an error dialog appears and the preview
		// stops.
		MeterCameraView v = start(false, 0, jpeg(false));
		touch(v.toggle, MotionEvent.ACTION_DOWN, 0, 0);
		ev();
		assertEquals(a.getString(R.string.dialog_error_not_compatible), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(v.cameraPreview.isPreviewOn());
	}

	@Test
	public void camera2CaptureResultGivesEv() {
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		((ShadowCameraCharacteristics) Shadow.extract(back)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		// Registers one back-facing camera "0" with the CameraManager shadow for the camera2 path.
		shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
		// meter_type 6 is the camera2 meter.
		open(6);
		// Idling lets the session open and call setRepeatingRequest, which fills Session.callback.
		shadowOf(Looper.getMainLooper()).idle();
		// 10,000,000 ns is 1/100 s; with ISO 100 and f/2.8 this matches the Exif picture's 9.6.
		// The session and request are passed as null.
		Session.callback.onCaptureCompleted(null, null, TotalCaptureResultBuilder.newBuilder()
				.set(CaptureResult.SENSOR_EXPOSURE_TIME, 10000000L)
				.set(CaptureResult.SENSOR_SENSITIVITY, 100)
				.set(CaptureResult.LENS_APERTURE, 2.8f).build());
		assertEquals("9.6", ev());
	}
}
