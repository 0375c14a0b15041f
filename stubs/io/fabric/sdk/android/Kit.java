/*
 * Stand-in for Fabric's Kit, the type of what Fabric.with starts; no registry serves it.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
