/*
 * Builds a fresh list on every call. The built-in arrays are merged with the custom values read
 * from the savedCustomValues preference, then sorted. getClosest snaps a calculated value onto
 * such a list, and getPosition finds an index for a picker.
 */
package com.quarivel.lightmeter.utils;

import com.google.gson.Gson;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.model.SavedCustomValues;
import com.quarivel.lightmeter.model.Shutter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The values the pickers offer. The custom values the user saved join the f-stop, ISO and shutter
 * lists.
 */
public class ValueListManager {

	private static final Double[] FSTOPS = {1.0, 1.1, 1.2, 1.4, 1.6, 1.8, 2.0, 2.2, 2.5, 2.8, 3.2, 3.5, 4.0,
			4.5, 5.0, 5.6, 6.3, 7.1, 8.0, 9.0, 10.0, 11.0, 13.0, 14.0, 16.0, 18.0, 20.0, 22.0, 25.0, 29.0,
			32.0, 36.0, 40.0, 45.0, 51.0, 57.0, 64.0};
	private static final Integer[] ISOS = {25, 50, 64, 80, 100, 125, 160, 200, 250, 320, 400, 500, 640,
			800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6400, 12800, 25600};
	private static final String[] SHUTTERS = {"1/8000", "1/6400", "1/5000", "1/4000", "1/3200", "1/2500",
			"1/2000", "1/1600", "1/1250", "1/1000", "1/800", "1/640", "1/500", "1/400", "1/320", "1/250",
			"1/200", "1/160", "1/125", "1/100", "1/80", "1/60", "1/50", "1/40", "1/30", "1/25", "1/20",
			"1/15", "1/13", "1/10", "1/8", "1/6", "1/5", "1/4", "1/3", "1/2.5", "1/2", "1/1.6", "1/1.3",
			"1", "1.3", "1.6", "2", "2.5", "3", "4", "5", "6", "8", "10", "13", "15", "20", "25", "30"};
	private static final Integer[] FPS = {8, 12, 15, 16, 18, 24, 25, 30, 48, 50, 60, 96, 100, 120};
	private static final Double[] ANGLES = {11.25, 22.5, 45.0, 90.0, 144.0, 172.8, 180.0, 270.0, 360.0};

	/**
	 * The preference is parsed again on each call, so a saved change shows at once. Gson returns
	 * null for the null default when nothing is saved, hence the empty fallback.
	 */
	private static SavedCustomValues getCustomValues() {
		SavedCustomValues saved = new Gson().fromJson(
				LightMeterTools.preferences.getString("savedCustomValues", null), SavedCustomValues.class);
		return saved == null ? new SavedCustomValues() : saved;
	}

	/**
	 * Adds each custom value not already present by equals, then sorts by natural order. A custom
	 * f-stop of 1.7 lands between 1.6 and 1.8. A custom Shutter "0.5" matches the built-in "1/2"
	 * because equals compares seconds.
	 */
	private static <T extends Comparable<T>> ArrayList<T> merge(List<T> values, List<T> custom) {
		ArrayList<T> list = new ArrayList<>(values);
		for (T value : custom) {
			if (!list.contains(value)) {
				list.add(value);
			}
		}
		Collections.sort(list);
		return list;
	}

	public static ArrayList<Double> getFStopList() {
		return merge(Arrays.asList(FSTOPS), getCustomValues().fstops);
	}

	public static ArrayList<Integer> getISOList() {
		return merge(Arrays.asList(ISOS), getCustomValues().isos);
	}

	/**
	 * The ISOs between the iso_min and iso_max preferences.
	 */
	public static ArrayList<Integer> getISOListBounded() {
		ArrayList<Integer> all = getISOList();
		// Preferences hold these bounds as strings. Without them the bounds default to the list's
		// first and last entries, which keeps every ISO.
		int min = Integer.parseInt(LightMeterTools.preferences.getString("iso_min", "" + all.get(0)));
		int max = Integer.parseInt(LightMeterTools.preferences.getString("iso_max", "" + all.get(all.size() - 1)));
		ArrayList<Integer> bounded = new ArrayList<>();
		for (Integer iso : all) {
			if (iso >= min && iso <= max) {
				bounded.add(iso);
			}
		}
		return bounded;
	}

	public static ArrayList<Shutter> getShutterList() {
		ArrayList<Shutter> shutters = new ArrayList<>();
		for (String s : SHUTTERS) {
			shutters.add(new Shutter(s));
		}
		return merge(shutters, getCustomValues().shutters);
	}

	public static ArrayList<Double> getEVList() {
		ArrayList<Double> list = new ArrayList<>();
		// Steps of 0.5 are exact in binary, so the loop reaches 24 exactly, giving 61 values from
		// -6 to 24.
		for (double ev = -6; ev <= 24; ev += 0.5) {
			list.add(ev);
		}
		return list;
	}

	public static ArrayList<Integer> getFPSList() {
		// The list is copied so callers may add or remove entries, because the list from
		// Arrays.asList is fixed-size and backed by the array.
		return new ArrayList<>(Arrays.asList(FPS));
	}

	public static ArrayList<Double> getShutterAngleList() {
		return new ArrayList<>(Arrays.asList(ANGLES));
	}

	/**
	 * The entry of list nearest to value.
	 */
	public static <T extends Number> T getClosest(double value, List<T> list) {
		// The list must not be empty. Strict less-than keeps the earlier entry on a tie: 112.5 is
		// 12.5 from both ISO 100 and ISO 125, and 100 wins in a sorted list.
		T closest = list.get(0);
		for (T entry : list) {
			if (Math.abs(entry.doubleValue() - value) < Math.abs(closest.doubleValue() - value)) {
				closest = entry;
			}
		}
		return closest;
	}

	/**
	 * The index of value in values, or 0 where it is missing.
	 */
	public static int getPosition(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		// A missing value selects the first entry instead of signalling an error.
		return 0;
	}
}
