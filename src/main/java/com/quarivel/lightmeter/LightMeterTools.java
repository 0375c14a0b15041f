/*
 * Application subclass that, at process start, sets up crash reporting and leak detection and
 * stores itself as a static singleton. It also caches the default SharedPreferences, one shared
 * editor, and build flags read from boolean resources. The static helpers read these cached
 * values, so they depend on onCreate having run. The class also holds a main-thread Otto bus, the
 * first-run flag, locale switching and a counted support prompt.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import camera.sunnysixteen.standalone.R;

import com.amazon.device.ads.AdRegistration;
import com.crashlytics.android.Crashlytics;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.quarivel.lightmeter.activity.BaseActivity;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class LightMeterTools extends Application {
	private static LightMeterTools singleton;
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	private static Bus bus = new Bus(ThreadEnforcer.MAIN);

	/**
	 * Both flags are false until onCreate reads them from R.bool resources.
	 */
	private static boolean ISPAID = false, ISAMAZON = false;

	public static boolean FIRSTRUN = false;
	public static String FIRST_RUN = "firstrun-6.0.1";

    /**
     * One day in milliseconds. trialTime is 62 days, which is 5,356,800,000 ms and exceeds the int
     * range, hence long.
     */
    private static long milToDay = 86400000;
	private static long trialTime = (milToDay*62);


	@Override
	public void onCreate() {
		super.onCreate();
        Fabric.with(this, new Crashlytics());

        LeakCanary.install(this);
		singleton = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		ISPAID = getResources().getBoolean(R.bool.paid);
		ISAMAZON = getResources().getBoolean(R.bool.amazon);

		// Defaults to true when the key for this version string was never stored, so a fresh
		// install reads as a first run.
		FIRSTRUN = preferences.getBoolean(FIRST_RUN, true);

		AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
	}
	
	public static LightMeterTools getInstance() {
		return singleton;
	}

	public static boolean isPaid(){
		return ISPAID;
	}


	public static boolean isAmazon(){
		return ISAMAZON;
	}

	public static String getLocalization(){
		return preferences.getString("force_localization", "en");
	}

	/**
	 * Puts the chosen language on the app's Resources configuration; for example, "de" becomes new
	 * Locale("de"). updateConfiguration makes later resource lookups use it.
	 */
	public static void updateLocalization(){
		String localization = getLocalization();
		Resources res = getInstance().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(localization);
		res.updateConfiguration(conf, dm);
	}

    public static Bus getBus(){
		return bus;
	}

	public static boolean checkTrial(){
		return isPaid();
	}

	/**
	 * commit writes synchronously, so the stored flag is saved before the static copy changes.
	 */
	public static void setFirstRun(boolean b){
		editor.putBoolean(FIRST_RUN, b);
		editor.commit();
		FIRSTRUN = b;
	}

	public static void trialExpired(final Context context){
		//just show a quick "support me" message
		if(context instanceof BaseActivity) {
			// The stored count starts at 0, so the dialog shows when the count is 0, 5, 10 and so
			// on, which is the 1st, 6th and 11th call. The count goes up on every call from a
			// BaseActivity, whether or not the dialog shows.
			int count = preferences.getInt("key_trial", 0);

			//only show alert every 5 calls
			if (count % 5 == 0) {
				new AlertDialog.Builder(context)
						.setMessage(R.string.support_this_app_description)
						.setTitle(R.string.support_this_app)

						.setCancelable(true)
						.setNegativeButton(R.string.not_now,
								null)
						.setPositiveButton(R.string.purchase,
								new DialogInterface.OnClickListener() {
									// The purchase button passes 13 to the host activity's
									// displayView.
									public void onClick(DialogInterface dialog, int id) {
										((BaseActivity) context).displayView(13);
									}
								}).show();
			}
			count ++;
			preferences.edit().putInt("key_trial", count).apply();
		}
	}
	
}
