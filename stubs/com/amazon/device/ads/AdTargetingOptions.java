/*
 * Stand-in for the Amazon ads SDK's ad request options, which no registry serves.
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
