/*
 * Stand-in for the Amazon ads SDK's registration, which no registry serves. It registers with no
 * ad service.
 */
package com.amazon.device.ads;

public class AdRegistration {

    public static void setAppKey(String key) {
    }
}
