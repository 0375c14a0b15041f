package com.quarivel.lightmeter.model;

import java.util.ArrayList;

/**
 * The user's own values, stored as JSON under "savedCustomValues".
 */
public class SavedCustomValues {

	public ArrayList<Double> fstops = new ArrayList<>();
	public ArrayList<Integer> isos = new ArrayList<>();
	public ArrayList<Shutter> shutters = new ArrayList<>();
	public ArrayList<Double> nds = new ArrayList<>();
}
