package com.quarivel.lightmeter.model;

import com.quarivel.lightmeter.utils.Formatting;

/**
 * Exposure value relations, with EV given at ISO 100: EV = log2(N^2/t) - log2(ISO/100), and an
 * incident light of lux = 2.5 * 2^EV.
 */
public class EV {

	private static final double LUX_AT_EV0 = 2.5;
	private static final double LUX_PER_FC = 10.764;

	public static double calc(double f, int iso, Shutter shutter) {
		return log2(f * f / shutter.getValue()) - log2(iso / 100.0);
	}

	/**
	 * The EV that the other values are calculated from: an ND filter takes light away, the
	 * adjustment adds it.
	 */
	public static double adjustEV(double ev, double adjust, double nd) {
		return ev - nd + adjust;
	}

	public static double luxToEV(double lux) {
		return log2(lux / LUX_AT_EV0);
	}

	/**
	 * Rounded to one decimal, as the meter screen shows it.
	 */
	public static double EVtoLux(double ev) {
		return Formatting.roundOneDecimal(LUX_AT_EV0 * Math.pow(2, ev));
	}

	public static double EVtoFC(double ev) {
		return Formatting.roundOneDecimal(LUX_AT_EV0 * Math.pow(2, ev) / LUX_PER_FC);
	}

	static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
