/*
 * Reads an ambient light value from a fixed sysfs file and parses it as a Float. It returns null
 * when the file is missing, empty or unparsable, and prints the exception.
 */
package com.quarivel.lightmeter;

import java.io.FileInputStream;
import java.io.InputStreamReader;

// Class helper for device with additional light sensor
public class DeviceSpecific {
	//if this device has light sensor
	public Float sensor = null;
    
    public Float xperiaLightSensor() {
		Float sensorv = null;
		try {
			InputStreamReader ir = new InputStreamReader(
					new FileInputStream(this.getPath()));
			try {
				char[] buf = new char[20];
				int siz = ir.read(buf, 0, 20);
				if (siz > 0) {
					// A comma becomes a dot so that text such as "12,5" parses as 12.5. At most 20
					// chars are read.
					sensorv = Float.parseFloat(String.copyValueOf(buf, 0, siz).replaceAll(",",
							"."));
				}
			} finally {
				ir.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sensorv;
	}
	
	private String getPath(){
		return "/sys/class/leds/lcd-backlight/als/value";
	}
}
