/*
 * Stand-in for the Amazon ads SDK's ad view, which no registry serves. It fetches no ad: loadAd
 * fills the view with a plain grey placeholder where the banner would show.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdLayout extends View {

    public AdLayout(Context context) {
        super(context);
    }

    public boolean loadAd(AdTargetingOptions options) {
        setBackgroundColor(Color.LTGRAY);
        return true;
    }
}
