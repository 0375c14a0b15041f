package com.quarivel.lightmeter.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.quarivel.lightmeter.LightMeterTools;

import java.util.Collections;
import java.util.List;

/**
 * Shows the preview of an {@link android.hardware.Camera} and takes its pictures. The surface
 * and the chosen preview size are posted on the bus.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Receives the JPEG bytes of each picture
	 */
	public interface CameraJPEGCallback {
		void jpeg(byte[] data);
	}

	Camera camera;
	int cameraID;
	boolean init, previewOn, cameraReady;
	CameraJPEGCallback cameraJPEGCallback;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// Camera preview needs push buffers before API 11.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		init = true;
		LightMeterTools.getBus().post(holder.getSurface());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		init = false;
	}

	public boolean isInit() {
		return init;
	}

	public void setCameraJPEGCallback(CameraJPEGCallback callback) {
		cameraJPEGCallback = callback;
	}

	public boolean hasCamera() {
		return camera != null;
	}

	public Camera getCamera() {
		return camera;
	}

	public int getCameraID() {
		return cameraID;
	}

	public boolean isPreviewOn() {
		return previewOn;
	}

	public boolean isCameraReady() {
		return cameraReady;
	}

	/**
	 * Shows the camera's preview here at its largest preview size and starts it.
	 */
	public void setCamera(Camera camera, int id) {
		this.camera = camera;
		cameraID = id;
		cameraReady = true;
		try {
			camera.setPreviewDisplay(getHolder());
			Camera.Parameters params = camera.getParameters();
			Camera.Size size = params.getPreviewSize();
			for (Camera.Size s : params.getSupportedPreviewSizes()) {
				if (s.width * s.height > size.width * size.height) size = s;
			}
			params.setPreviewSize(size.width, size.height);
			camera.setParameters(params);
			LightMeterTools.getBus().post(size);
			camera.setDisplayOrientation(getCameraRotation());
			startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
			previewOn = true;
		}
	}

	public void stopPreview() {
		if (camera != null) camera.stopPreview();
		previewOn = false;
	}

	/**
	 * Takes one picture and hands its JPEG to the callback; the preview, which stops for the
	 * picture, goes on if it was on.
	 */
	public void takePicture() {
		cameraReady = false;
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera c) {
					if (previewOn) camera.startPreview();
					cameraReady = true;
					if (cameraJPEGCallback != null) cameraJPEGCallback.jpeg(data);
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			cameraReady = true;
		}
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewOn = false;
		cameraReady = false;
	}

	/**
	 * @param rect the area to meter, in the camera's -1000..1000 coordinates
	 */
	public void setSpotMeter(Rect rect) {
		setMeteringAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
	}

	public void clearSpotMeter() {
		setMeteringAreas(null);
	}

	private void setMeteringAreas(List<Camera.Area> areas) {
		try {
			Camera.Parameters params = camera.getParameters();
			params.setMeteringAreas(areas);
			camera.setParameters(params);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The clockwise rotation, in degrees, that turns the camera's image upright on the display
	 */
	public int getCameraRotation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraID, info);
		int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			return (360 - (info.orientation + degrees) % 360) % 360;
		return (info.orientation - degrees + 360) % 360;
	}
}
