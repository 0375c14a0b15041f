package com.quarivel.lightmeter.model;

import com.quarivel.lightmeter.utils.ValueListManager;

public class FStop {

	/**
	 * The f-stop that gives ev at this ISO and shutter speed, snapped to the nearest entry of the
	 * f-stop list so its picker finds it.
	 */
	public static double calc(double ev, int iso, Shutter shutter) {
		double f = Math.sqrt(shutter.getValue() * Math.pow(2, ev) * iso / 100.0);
		return ValueListManager.getClosest(f, ValueListManager.getFStopList());
	}
}
