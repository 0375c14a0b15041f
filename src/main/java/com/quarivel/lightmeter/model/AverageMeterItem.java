package com.quarivel.lightmeter.model;

/**
 * One reading in the average meter's list; the list is stored as JSON with Gson.
 */
public class AverageMeterItem {

	private String title;
	private String type;
	private double value;
	private int weight;

	public AverageMeterItem(String title, String type, double value, int weight) {
		this.title = title;
		this.type = type;
		this.value = value;
		this.weight = weight;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public double getValue() {
		return value;
	}

	public int getWeight() {
		return weight;
	}
}
