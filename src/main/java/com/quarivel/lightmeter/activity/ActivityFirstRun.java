/*
 * Runs a one-time check of whether the device has a usable light sensor and camera. onResume
 * attaches a preview surface, and its surfaceChanged callback opens the camera. runTest shows a
 * progress dialog, checks for a light sensor, then takes a picture that PictureParse judges. A
 * results dialog built from hasSensor and hasCamera calls LightMeterTools.setFirstRun(false), and
 * its button closes the activity. stopFunction releases the camera on pause, stop or destroy.
 */
package com.quarivel.lightmeter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.DeviceSpecific;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.PictureParse;

import java.io.IOException;
import java.util.List;

////////////////////Test Activity, this is used to test all of the hardware, etc.///////////////////////////
public class ActivityFirstRun extends Activity implements SensorEventListener, SurfaceHolder.Callback{

	ProgressDialog dialog;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	SensorManager sensorManager;
	List<Sensor> lightSensor;
	Camera camera;
	Context context;
	Resources resources;

	AlertDialog.Builder dialogBuilder;
	AudioManager audioManager;
	PictureParse pictureParser;

	boolean previewing = false;
	boolean hasSensor = false;
	boolean hasCamera = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	@Override
	protected void onResume(){
		setContentView(R.layout.firstrun);
		super.onResume();
		context = this;
		resources = getResources();
		// onStop clears it, and onCreate does not run again on a return.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Looked up on every resume because onStop clears this field.
		surfaceView = (SurfaceView) findViewById(R.id.testCamera);
		doStart();
	}
	private void doStart(){
		surfaceView.setVisibility(View.VISIBLE);
		surfaceHolder = surfaceView.getHolder(); 
		// The camera is opened in surfaceChanged, so the preview starts only once the surface has
		// a format and size.
		surfaceHolder.addCallback(this); 
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
	}

	/**
	 * Click handler that starts the test: the sensor check, then the camera capture, run in that
	 * order on the UI thread.
	 */
	public void runTest(View v){
		dialog = ProgressDialog.show(this, resources.getString(R.string.dialog_test_sensors),
				getString(R.string.dialog_loading), true);
		dialog.setCancelable(true);
		testLightSensor();
	}
	private void loadCamera(){
		try{
			// Camera.open returns null when there is no back-facing camera. It throws
			// RuntimeException when it cannot connect, for example while another app holds the
			// camera.
			camera = Camera.open();
			pictureParser = new PictureParse();
			if(camera != null) { 
				try {
			        camera.setPreviewDisplay(surfaceHolder);
			        camera.startPreview(); 
			        previewing = true;
			    } catch (IOException e) { 
			        e.printStackTrace();
			    } 
			}
		}
		catch(RuntimeException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts any listed TYPE_LIGHT sensor; with none listed, DeviceSpecific may still supply one.
	 * The camera test follows either way.
	 */
	private void testLightSensor(){
		dialog.setMessage(getString(R.string.dialog_testing_light_sensor));
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		final List<Sensor> lightSensor = sensorManager.getSensorList(Sensor.TYPE_LIGHT);

		if (lightSensor.size() > 0) {
			hasSensor=true;
		}
		else
		{
			DeviceSpecific ds = new DeviceSpecific();
			if (ds.xperiaLightSensor() != null)hasSensor=true;
		}
		testCamera();
	}

	private void  testCamera(){
		dialog.setMessage(getString(R.string.dialog_testing_camera));

		try {
			// Mutes the system stream for the capture; it is unmuted in the picture callback or in
			// the catch below.
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);	
		} catch (Exception e) {e.printStackTrace();}

		try {

			// Returns at once, and the JPEG arrives later in myPictureCallback_JPG. If camera is
			// null, because opening failed or surfaceChanged has not run, this throws and the
			// catch shows the results straight away with hasCamera false.
			camera.takePicture(null, null, myPictureCallback_JPG);
		} catch (Exception e) {
			// The picture callback, which unmutes, will not run.
			try {
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);	
			} catch (Exception e2) {e2.printStackTrace();}
			dialog.dismiss();
			alertResponse();
		}

	}
	/**
	 * Ends the check without showing results; the View parameter matches the signature Android
	 * uses for click handlers named in a layout.
	 */
	public void alertResponse(View v){
		LightMeterTools.setFirstRun(false);
		finish();
	}

	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback(){
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			try {
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);	
			} catch (Exception e) {e.printStackTrace();}


			// hasCamera becomes whatever PictureParse reports for these JPEG bytes.
			hasCamera = pictureParser.loadPicture(data);
			dialog.dismiss();
			alertResponse();
		}
	};

	private void alertResponse(){
		dialogBuilder = new AlertDialog.Builder(this);
		LightMeterTools.setFirstRun(false);
		String feedBack = "";
		int c = R.drawable.no;
		int s = R.drawable.no;
		
		if (hasCamera){
			feedBack+=getString(R.string.dialog_compatible_camera)+"\n";
			c = R.drawable.yes;
		}
		else feedBack+=getString(R.string.dialog_no_compatible_camera)+"\n";
		
		if (hasSensor){
			feedBack+=getString(R.string.dialog_compatible_sensor);
			s = R.drawable.yes;
		}
		else feedBack+=getString(R.string.dialog_no_compatible_sensor);

		// With both flags false, the text is the two negative lines plus a blank line and the
		// not-compatible error; a single success adds no error.
		if (!hasSensor&&!hasCamera)
			feedBack+="\n\n"+getString(R.string.dialog_error_not_compatible);

		if (dialog!=null){dialog.dismiss();}

		dialogBuilder.setPositiveButton(resources.getString(R.string.dialog_thanks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.sensorresults, (ViewGroup)findViewById(R.id.resultsroot));
		ImageView img = (ImageView)layout.findViewById(R.id.cameracheck);
		img.setImageResource(c);
		img = (ImageView)layout.findViewById(R.id.sensorcheck);
		img.setImageResource(s);
		TextView text = (TextView)layout.findViewById(R.id.feedback);
		text.setText(feedBack);
		dialogBuilder.setView(layout);
		// Not cancelable, so the only way out is the button, which finishes the activity.
		dialogBuilder.setCancelable(false);

		dialogBuilder.show();
	}
	/**
	 * Teardown shared by onPause, onStop and onDestroy. Each step checks for null and clears its
	 * field, so a later call skips what an earlier one released.
	 */
	private void stopFunction(){
		if (dialog!=null)dialog.dismiss();

		if (sensorManager!=null){
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
		if (camera!=null) {
			camera.stopPreview(); 
			camera.setPreviewCallback(null); 
			camera.release(); 
			camera = null; 
		}

		if (surfaceView!=null)surfaceView.setVisibility(View.GONE);
	}

	protected void onPause(){
		stopFunction();
		super.onPause();
	}

	protected void onStop(){
		dialog = null;
		lightSensor=null;
		sensorManager = null; 
		dialogBuilder = null;
		surfaceView = null;
		surfaceHolder = null;
		audioManager = null;
		stopFunction();
		super.onStop();
	}
	protected void onDestroy(){
		stopFunction();
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	@Override
	public void onSensorChanged(SensorEvent event) {

	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		loadCamera();
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
