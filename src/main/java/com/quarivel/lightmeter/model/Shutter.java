package com.quarivel.lightmeter.model;

import com.quarivel.lightmeter.utils.Formatting;
import com.quarivel.lightmeter.utils.ValueListManager;

import java.util.ArrayList;

/**
 * A shutter speed, kept both as the text it was given ("1/60", "2", "0.5") and in seconds.
 */
public class Shutter implements Comparable<Shutter> {

	private String original;
	private double value;

	public Shutter(String original) {
		this.original = original;
		this.value = value(original);
	}

	public Shutter(double seconds) {
		this.original = "" + seconds;
		this.value = seconds;
	}

	/**
	 * Parses a decimal ("0.5") or a fraction ("1/60", "28/10").
	 *
	 * @throws NumberFormatException for anything else, and for a result that is not finite
	 */
	public static double value(String s) {
		String[] parts = s.trim().split("/", -1);
		double value = Double.NaN;
		if (parts.length == 2) {
			value = Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
		} else if (parts.length == 1) {
			value = Double.parseDouble(parts[0]);
		}
		if (Double.isNaN(value) || Double.isInfinite(value))
			throw new NumberFormatException("Not a shutter speed: " + s);
		return value;
	}

	/**
	 * The shutter speed that gives ev at this ISO and f-stop, snapped to the nearest entry of the
	 * shutter list so its picker finds it.
	 */
	public static Shutter calc(double ev, int iso, double f) {
		double seconds = f * f * 100.0 / (iso * Math.pow(2, ev));
		ArrayList<Shutter> list = ValueListManager.getShutterList();
		Shutter closest = list.get(0);
		for (Shutter s : list) {
			if (Math.abs(s.value - seconds) < Math.abs(closest.value - seconds)) {
				closest = s;
			}
		}
		return closest;
	}

	public double getValue() {
		return value;
	}

	public String getOriginal() {
		return original;
	}

	/**
	 * Fractions below a second ("1/60", "1/2.5"), seconds from one second up ("2s").
	 */
	public String getHumanReadable() {
		if (value >= 1) {
			return trim(Formatting.roundOneDecimal(value)) + "s";
		}
		double denominator = 1 / value;
		return "1/" + (denominator >= 10 ? "" + Math.round(denominator) : trim(Formatting.roundOneDecimal(denominator)));
	}

	private static String trim(double d) {
		String s = "" + d;
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	@Override
	public String toString() {
		return getHumanReadable();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Shutter && Double.compare(((Shutter) o).value, value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(value).hashCode();
	}

	@Override
	public int compareTo(Shutter another) {
		return Double.compare(value, another.value);
	}
}
