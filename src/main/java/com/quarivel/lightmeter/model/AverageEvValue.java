package com.quarivel.lightmeter.model;

/**
 * A reading handed back by another meter for the average meter. Not an EvValue: the bus delivers
 * an event to the subscribers of its supertypes too.
 */
public class AverageEvValue {

	private double value;

	public AverageEvValue(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
