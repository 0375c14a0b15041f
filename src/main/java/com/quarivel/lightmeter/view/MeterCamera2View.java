/*
 * Meters continuously. The constructor wires the ImageReader and calls startMeter, which opens the
 * first back-facing camera. Once the camera opens, the device gets a capture session whose only
 * output is the reader, and a repeating preview request runs on it. Each completed capture's
 * exposure time, ISO and aperture become an EV that is passed to setEV. stopMeter closes the
 * device, which ends the session.
 */
package com.quarivel.lightmeter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.quarivel.lightmeter.model.EV;
import com.quarivel.lightmeter.model.Shutter;

import java.util.Collections;

/**
 * Meters with the back camera through camera2: the exposure that the camera's auto exposure
 * picks for each frame gives the EV.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MeterCamera2View extends MeterView {

	/**
	 * Set in onOpened and nulled by stopMeter. It stays null if no back camera was found.
	 */
	CameraDevice camera;
	/**
	 * The frames' target; 320x240 YUV is an output size every camera2 device has
	 */
	ImageReader reader = ImageReader.newInstance(320, 240, ImageFormat.YUV_420_888, 2);

	public MeterCamera2View(Context context) {
		super(context);
		// Only the capture results are read, so each frame is dropped at once.
		reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader r) {
				Image image = r.acquireLatestImage();
				if (image != null) image.close();
			}
		}, null);
		// The listener is registered before the camera opens, so frames are drained from the first
		// capture and the reader's two buffers stay free.
		startMeter();
	}

	@Override
	public void startMeter() {
		CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
					// With a null handler, the state callbacks run on the calling thread's looper.
					// The loop returns after the first back camera, and with no back camera
					// nothing opens.
					manager.openCamera(id, stateCallback, null);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopMeter() {
		if (camera != null) {
			camera.close();
			camera = null;
		}
	}

	CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(final CameraDevice device) {
			camera = device;
			try {
				// The reader's surface is the session's only output, so it is the only target a
				// request on this session may add.
				device.createCaptureSession(Collections.singletonList(reader.getSurface()), new CameraCaptureSession.StateCallback() {
					@Override
					public void onConfigured(CameraCaptureSession session) {
						try {
							// The preview template leaves exposure to the camera's auto exposure,
							// so each result reports the exposure the camera chose.
							CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
							request.addTarget(reader.getSurface());
							// No handler is given here, so the capture callbacks run on this
							// main-looper thread.
							session.setRepeatingRequest(request.build(), captureCallback, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConfigureFailed(CameraCaptureSession session) {
					}
				}, new Handler(Looper.getMainLooper()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnected(CameraDevice device) {
			device.close();
		}

		@Override
		public void onError(CameraDevice device, int error) {
			device.close();
		}
	};

	CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			// A frame missing any of the three keys is skipped. For example, 10,000,000 ns is 0.01
			// s, and at ISO 100 and f/2 the EV is log2(4 / 0.01) = log2(400), about 8.6.
			Long time = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
			Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
			Float f = result.get(CaptureResult.LENS_APERTURE);
			// exposure time is in nanoseconds
			if (time != null && iso != null && f != null)
				setEV(EV.calc(f, iso, new Shutter(time / 1000000000.0)));
		}
	};
}
