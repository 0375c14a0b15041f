package com.quarivel.lightmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarivel.lightmeter.activity.ActivityLightMeter;

/**
 * Quick-launch launcher entry (enabled in the preferences): opens the camera meter.
 */
public class LaunchCameraMeter extends Activity {

	/**
	 * The meter_type this entry opens.
	 */
	protected int meterType() {
		return 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, ActivityLightMeter.class).putExtra("meter_type", meterType()));
		finish();
	}
}
