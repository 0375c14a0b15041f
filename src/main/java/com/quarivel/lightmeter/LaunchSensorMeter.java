package com.quarivel.lightmeter;

/**
 * Quick-launch launcher entry (enabled in the preferences): opens the sensor meter.
 */
public class LaunchSensorMeter extends LaunchCameraMeter {

	@Override
	protected int meterType() {
		return 3;
	}
}
