package com.quarivel.lightmeter.model;

/**
 * A meter's reading, posted on the bus.
 */
public class EvValue {

	private double value;

	public EvValue(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
