package com.quarivel.lightmeter.model;

import com.quarivel.lightmeter.utils.ValueListManager;

public class ISO {

	/**
	 * The ISO that gives ev at this f-stop and shutter speed, snapped to the nearest ISO between
	 * the user's bounds.
	 */
	public static int calc(double ev, double f, Shutter shutter) {
		double iso = 100.0 * f * f / (shutter.getValue() * Math.pow(2, ev));
		return ValueListManager.getClosest(iso, ValueListManager.getISOListBounded());
	}
}
