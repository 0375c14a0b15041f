package com.quarivel.lightmeter.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.DeviceSpecific;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.model.EV;
import com.quarivel.lightmeter.utils.Dialog;

import java.util.List;

public class MeterSensorView extends MeterView implements SensorEventListener {
	/**
	 * A SensorManager, used to gather the current LUX values from the device
	 */
	SensorManager sensorManager;
	/**
	 * A Sensor that will gather the current lux value
	 */
	Sensor lightSensor;
	/**
	 * The top level view which we inflated
	 */
	View rootView;
	/**
	 * The button which controls starting/stopping meter metering
	 */
	ToggleButton toggleButton;

	/**
	 * Used when the device reports no light sensor; asks the device-specific
	 * ("Xperia") source for a lux value instead
	 */
	DeviceSpecific deviceSpecificSensor;
	/**
	 * A boolean which will toggle if we're using the above object or not
	 */
	boolean deviceSpecific;

	/**
	 * Whether the device-specific polling loop should keep running; cleared by {@link #stopMeter()}
	 */
	volatile Boolean running = true;
	/**
	 * The highest lux value seen since the meter was last started, used when {@link #getMax} is set
	 */
	float maxValue = 0;
	/**
	 * Whether only the maximum sensor reading should be reported
	 */
	boolean getMax;

	/**
	 * Background task that keeps polling the device-specific sensor for lux values
	 */
	CheckXperia checkXperia;


	public MeterSensorView(Context context) {
		super(context);

		this.init();
	}
	private void init(){
		//inflate the view
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.part_sensor_button, this);

		//read in our preferences
		getMax = prefs.getBoolean("maxsensorreading", false);

		//get the button that controls metering
		toggleButton = (ToggleButton) rootView.findViewById(R.id.lockedView);

		//create our SensorManager and collect the light sensors
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		// Only light sensors take part in the range search below: a proximity sensor reports a
		// distance, not lux.
		List<Sensor> listSensor = sensorManager.getSensorList(Sensor.TYPE_LIGHT);

		//attempt to grab the sensor with the highest range

		if(listSensor.size()>0){

			//grab the default sensor, that way there's at least SOMETHING
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

			//loop through our sensors and grab the one with the highest max range
			for(Sensor sensor: listSensor){
				// Strictly greater, so on a tie the default light sensor is kept.
				if(sensor.getMaximumRange()>lightSensor.getMaximumRange()) {
					lightSensor = sensor;
				}
			}
		}else{
			//otherwise try and grab our "Xperia" light sensor just in case
			deviceSpecificSensor = new DeviceSpecific();
			// This call is only a probe. A non-null reading means the device-specific source
			// exists.
			if(deviceSpecificSensor.xperiaLightSensor()!=null) {
				deviceSpecific = true;
				startDeviceSpecific();
			}else{
				//if all else fails, let the user know this phone is incompatible with the app
				Dialog.notCompatible(getContext());
			}
		}

		//if this user hasn't purchased the app and the trial has run out, let them know
		if(!LightMeterTools.isPaid()) {
			if (!LightMeterTools.checkTrial()) {
				LightMeterTools.trialExpired(getContext());
			}
		}


		//set a listener to start and stop metering; a click listener, so that startMeter and
		//stopMeter setting the button's state don't toggle the meter again
		toggleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//commit any pending preference changes
				editor.commit();
				//toggle the current state of the meter
				toggleMeter();
			}
		});
		//we're up and running, get started
		toggleButton.setChecked(true);
		//start metering
		startMeter();

	}


	@Override
	public void stopMeter() {
		// The polling loop sees this at its next check, so it ends within one 200 ms sleep.
		running = false;
		sensorManager.unregisterListener(this, lightSensor);
		toggleButton.setChecked(false);
	}

	@Override
	public void startMeter() {
		toggleButton.setChecked(true);
		// The peak is reset on every start, so a high reading from an earlier session can't hide
		// lower ones now.
		if(getMax) {
			maxValue = 0;
		}

		if(deviceSpecific){
			startDeviceSpecific();
		}else {
			// The delay is stored as a string, so a non-numeric value makes parseInt throw
			// NumberFormatException. The default "1" is SensorManager.SENSOR_DELAY_GAME.
			String mDelay = prefs.getString("sensordelay", "1");
			sensorManager.registerListener(this, lightSensor, Integer.parseInt(mDelay));
		}
	}



	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a light sensor, values[0] is the illuminance in lux.
		valueChanged(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// probably we are not interested in this event
	}


	public void startDeviceSpecific(){
		running = true;
		checkXperia = new CheckXperia();
		// The task ignores its parameters; the single null only satisfies the varargs call.
		checkXperia.execute((String) null);
	}

	public void valueChanged(float value){
		if(getMax){
			// Equal values still go through. Example: with a peak of 120, a reading of 80 is
			// dropped and 150 becomes the new peak.
			if(value<maxValue) {
				return;
			}else{
				maxValue = value;
			}
		}
		double ev = EV.luxToEV(value);
		setEV(ev);
	}

	private class CheckXperia extends AsyncTask<String, Float, String> {
		@Override
		protected String doInBackground(String... params) {
			while(running){

				try{
					Float value = deviceSpecificSensor.xperiaLightSensor();
					// A null reading is skipped, but the loop still sleeps before polling again.
					if(value!=null)
						publishProgress(value);
					// About five polls per second.
					Thread.sleep(200);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			System.out.println(values[0]);
			// This runs on the UI thread, so maxValue is only changed there.
			valueChanged(values[0]);
		}
	}

}
