package com.quarivel.lightmeter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.quarivel.lightmeter.InterfaceLightMeter;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.model.EvValue;

/**
 * Base Class for all metering {@link android.view.View}s
 */
public abstract class MeterView extends FrameLayout implements InterfaceLightMeter {

	/**
	 * Read once when the class loads, so these are whatever LightMeterTools holds at that time.
	 */
	protected static SharedPreferences prefs = LightMeterTools.preferences;
	protected static SharedPreferences.Editor editor = LightMeterTools.editor;
	private boolean isMetering = true;

	public MeterView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops sensor updates or polling so they don't continue after the view is detached.
		stopMeter();
		super.onDetachedFromWindow();
	}

	public void toggleMeter(){
		if(isMetering) {
			stopMeter();
		}else{
			startMeter();
		}
		// Only toggleMeter updates this flag. Calling startMeter or stopMeter directly leaves it
		// unchanged.
		isMetering = !isMetering;
	}

	/**
	 * Send an EV value {@link com.quarivel.lightmeter.model.EvValue}
	 * @param value the EV value to post on the bus
	 */
	public void setEV(final double value) {
		//post the update on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// This is always posted, even from the main thread, so bus events arrive later and
				// on the main thread.
				LightMeterTools.getBus().post(new EvValue(value));
			}
		});
	}
}
