/*
 * Contract for a meter that its caller can start and stop.
 */
package com.quarivel.lightmeter;

public interface InterfaceLightMeter {
	
	public void startMeter();
	
	public void stopMeter();
}
