/*
 * Stand-in for Fabric, the crash-reporting service's start-up call, which no registry serves.
 * It starts nothing: crashes are left to the platform's own handling.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
