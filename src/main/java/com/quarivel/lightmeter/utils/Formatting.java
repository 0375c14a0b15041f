/*
 * Rounds half up to one decimal: 12.34 times 10 is 123.4, which rounds to 123, giving 12.3.
 */
package com.quarivel.lightmeter.utils;

public class Formatting {

	public static double roundOneDecimal(double value) {
		return Math.round(value * 10) / 10.0;
	}
}
