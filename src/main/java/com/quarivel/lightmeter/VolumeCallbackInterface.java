/*
 * Callback pair that a listener implements to receive volume-up and volume-down events.
 */
package com.quarivel.lightmeter;

public interface VolumeCallbackInterface {

    public void volumeUp();

    public void volumeDown();
}
