/*
 * Turns one light-meter reading into a full exposure setting: the chosen meter view measures EV,
 * and this fragment fills in whichever of EV, shutter, ISO or f-stop the user picked as the
 * unknown. Meter readings arrive as EvValue events on the shared bus while the fragment is
 * resumed. Each reading, dialog pick or spinner change goes through calculateValues, which solves
 * for the selected unknown and saves the values under keys prefixed with the meter name.
 * displayValues then redraws only the fields whose change flag is set. Volume keys toggle the
 * meter, the back key returns the current EV to the caller, and a menu item appends the setting to
 * a CSV log.
 */
package com.quarivel.lightmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import camera.sunnysixteen.standalone.R;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.drew.lang.StringUtil;
import com.squareup.otto.Subscribe;
import com.quarivel.lightmeter.activity.BaseActivity;
import com.quarivel.lightmeter.model.AverageEvValue;
import com.quarivel.lightmeter.model.EV;
import com.quarivel.lightmeter.model.EvValue;
import com.quarivel.lightmeter.model.FStop;
import com.quarivel.lightmeter.model.ISO;
import com.quarivel.lightmeter.model.Shutter;
import com.quarivel.lightmeter.utils.Dialog;
import com.quarivel.lightmeter.utils.Formatting;
import com.quarivel.lightmeter.utils.ValueListManager;
import com.quarivel.lightmeter.view.MeterAverageView;
import com.quarivel.lightmeter.view.MeterCamera2View;
import com.quarivel.lightmeter.view.MeterCameraView;
import com.quarivel.lightmeter.view.MeterManualView;
import com.quarivel.lightmeter.view.MeterSensorView;
import com.quarivel.lightmeter.view.MeterTutorialView;
import com.quarivel.lightmeter.view.MeterView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Our main parent fragment for all of our LightMeter calculations. This is where all the math
 * and UI is generated/calculated, while the meter views (Manual, Camera, etc) measure the
 * light values.
 */
public class FragmentLightMeter extends Fragment {
    /**
     * Meter name used both as the prefix of every saved preference key and as the meter column in
     * the log; it stays "Default" until onViewCreated picks a meter, so preferences must not be
     * read before then.
     */
    protected String METER = "Default";

    /**
     * Both are copied from LightMeterTools once, when the class loads, and are shared by every
     * instance, so all meter types write to the same preference file and tell keys apart only by
     * the METER prefix.
     */
    protected static SharedPreferences prefs = LightMeterTools.preferences;
    protected static SharedPreferences.Editor editor = LightMeterTools.editor;
    /**
     * Set from the host activity in onActivityCreated; the listeners, toasts and dialogs below use
     * it, so they must not run before that point.
     */
    protected Context context;

    // EV
    protected double myEV = 9.0;
    // ISO
    protected int myISO = 400;
    // F-stop
    protected double myF = 5.6;
    // Shutter Speed
    protected Shutter myShutter = new Shutter("1/60");
    // Shutter Angle
    protected double myAngle = 360.0;
    // FPS
    protected int myFPS = 25;

    // Neutral Density
    protected double myND = 0.0;
    // EV Adjust
    protected double myAdjust = 0.0;
    // ND values
    int[] ndValues;

    /**
     * Which value is being calculated: 1 EV, 2 shutter (also angle/fps), 3 ISO, 4 f-stop. Any
     * other number is highlighted as shutter but skipped by calculateValues.
     */
    protected int myMode = 0;

    // Calculation Spinners
    protected Spinner adjustSpinner;
    /**
     * Both spinners are looked up on the activity in loadValues, not on this fragment's root view.
     */
    protected Spinner ndSpinner;

    //our actual meter view
    MeterView meterView;

    /**
     * Dirty flags for displayValues: a field's text is rewritten only while its flag is true, and
     * the flag is cleared once drawn. They start true so the first display fills every view.
     */
    private boolean changedShutter = true;
    private boolean changedISO = true;
    private boolean changedEV = true;
    private boolean changedFStop = true;

    //switch between f/s and angle/fps
    boolean shutterAngle;

    //our f-stop view
    TextView f;
    //iso view
    TextView iso;
    //shutter speed view
    TextView shutter;
    //shutter speed angle
    TextView angle;
    //ev view
    TextView ev;
    //fps view
    TextView fps;
    //fc/lux view
    TextView fclux;

    /**
     * Holds the shutter-speed and angle/fps displays; prepareViews advances it once when
     * shutter-angle display is on.
     */
    ViewFlipper vf;

    View rootView;

    /**
     * Empty container that receives the ad view, only in the free build.
     */
    FrameLayout adHolderView;

    AdLayout adView;

    /**
     * All views are looked up before setOrientation runs, because it reads rootView, which must
     * already be assigned.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_light_meter, container, false);
        f = (TextView)rootView.findViewById(R.id.fView);
        iso = (TextView)rootView.findViewById(R.id.isoView);
        shutter = (TextView)rootView.findViewById(R.id.shutterView);
        ev = (TextView)rootView.findViewById(R.id.evView);
        fps = (TextView)rootView.findViewById(R.id.fpsView);
        angle = (TextView)rootView.findViewById(R.id.angleView);
        fclux = (TextView)rootView.findViewById(R.id.fclux);

        vf = (ViewFlipper) rootView.findViewById(R.id.vf);

        adHolderView = (FrameLayout) rootView.findViewById(R.id.meter_ad_view);


        setOrientation(getActivity().getResources().getConfiguration());

        return rootView;
    }

    /**
     * Runs after onCreateView, so rootView exists for setMeter. A missing "meter_type" argument
     * gives 5, and any number outside 1 to 6 also falls back to the manual meter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int which = getArguments().getInt("meter_type", 5);


        switch (which){
            case 1: //average
                meterView = new MeterAverageView(getActivity());
                METER = "Average";
                break;
            case 2: //camera
                meterView = new MeterCameraView(getActivity());
                METER = "Camera";
                break;
            case 3: //sensor
                meterView = new MeterSensorView(getActivity());
                METER = "Sensor";
                break;
            case 4: //tutorial
                meterView = new MeterTutorialView(getActivity());
                METER = "Tutorial";
                break;
            case 5: //manual
                meterView = new MeterManualView(getActivity());
                METER = "Manual";
                break;
            case 6: //camera2
                meterView = new MeterCamera2View(getActivity());
                METER = "Camera2";
                break;
            default:
                meterView = new MeterManualView(getActivity());
                METER = "Manual";
                break;
        }

        setMeter(meterView);
        if(!LightMeterTools.isPaid()){
            loadAd();
        }
    }

    /**
     * The ad view is made to fill its holder and then asked for an ad with default targeting
     * options.
     */
    private void loadAd(){
        adView = new AdLayout(getActivity());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adHolderView.addView(adView, lp);
        /* Create an ad request. Add keywords to target ad, if desired. */
        AdTargetingOptions adOptions = new AdTargetingOptions();

        /* Call loadAd to generate the ad request. */


        adView.loadAd(adOptions);
    }

    /**
     * METER was set in onViewCreated, which runs first, so each saved value below is read from
     * that meter's own keys. Doubles are kept as strings and parsed back, since SharedPreferences
     * has no double getter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getActivity();
        //Set menu visibility
        setHasOptionsMenu(true);

        // The fragment instance is kept across configuration changes, so its fields survive a
        // rotation.
        setRetainInstance(true);

        shutterAngle = prefs.getBoolean("shutterangle", false);
        myEV = Double.parseDouble(prefs.getString(METER + "savedEV", "9"));
        myISO = prefs.getInt(METER + "savedISO", 200);
        myF = Double.parseDouble(prefs.getString(METER + "savedF", "2.8"));
        myShutter = new Shutter(prefs.getString(METER + "savedShutter","1/60"));
        myAngle = Double.parseDouble(prefs.getString(METER + "savedAngle", "360"));
        myFPS = prefs.getInt(METER + "savedFPS", 25);
        myND = Double.parseDouble(prefs.getString(METER + "savedND", "0"));
        myAdjust = Double.parseDouble(prefs.getString(METER + "savedAdjust", "0"));
        myMode = prefs.getInt(METER + "savedMode", 2);


        // Force a full redraw after loading, since every value may have changed from its default.
        changedShutter = true;
        changedISO = true;
        changedEV = true;
        changedFStop = true;

        //register the listener with the base activity to calculate the light meter when the
        //  volume buttons are pushed (quick access to "meter" lighting)
        try{
            ((BaseActivity)this.context).setVolumeCallbackInterface(new VolumeCallbackInterface() {
                @Override
                public void volumeDown() {
                    // Both volume buttons do the same thing; the null check covers a press that
                    // arrives before a meter has been set.
                    if(meterView!= null){
                        meterView.toggleMeter();
                    }
                }
                @Override
                public void volumeUp() {
                    if(meterView!= null){
                        meterView.toggleMeter();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        prepareViews();
        displayValues();
    }

    @Override
    public void onResume() {
        // Bus registration is paired with the unregister in onPause, so evUpdate only receives
        // readings while the fragment is resumed.
        super.onResume();
        //register our bus to pass messages to the meter
        LightMeterTools.getBus().register(this);
        //hide the action bar if the user prefers it hidden
        if(prefs.getBoolean("hide_action_bar", false) && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The meter is stopped on every pause and the action bar shown again, undoing the hide
        // done in onResume.
        LightMeterTools.getBus().unregister(this);
        if(meterView != null){
            meterView.stopMeter();
        }
        if(getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying an "ev" extra is posted as an AverageEvValue so the meter views can
        // react to it; a missing extras bundle throws inside the try and is only printed.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            try{
                AverageEvValue evValue = new AverageEvValue(extras.getDouble("ev"));
                LightMeterTools.getBus().post(evValue);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // The support library gives a null list while no child fragment was ever added.
        if (getChildFragmentManager().getFragments() != null) {
            // Every child fragment gets the same result, whether or not it was OK.
            for(Fragment fragment:getChildFragmentManager().getFragments()){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needed because the retained fragment handles its own layout on rotation instead of being
        // rebuilt.
        setOrientation(newConfig);
    }

    /**
     * Returns the EV rounded to one decimal, so 9.04 reads as 9.0.
     */
    public double getEV(){
        return Formatting.roundOneDecimal(myEV);
    }

    /**
     * Handle orientation changes for the different views
     * @param newConfig the new configuration
     */
    private void setOrientation(Configuration newConfig){
        // Splits the screen between the meter frame and the values table: stacked in portrait,
        // side by side in landscape. The size along the split direction is set to 0 and the other
        // dimension fills the parent. Orientations other than these two leave the layout as it is.
        LinearLayout splitter = (LinearLayout)rootView.findViewById(R.id.splitter);

        FrameLayout frame = (FrameLayout)rootView.findViewById(R.id.frame);
        RelativeLayout valuesTable = (RelativeLayout)rootView.findViewById(R.id.valuesTable);

        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
        LinearLayout.LayoutParams valuesParams = (LinearLayout.LayoutParams) valuesTable.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            splitter.setOrientation(LinearLayout.VERTICAL);

            frameParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            frameParams.height = 0;

            valuesParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            valuesParams.height = 0;

        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            splitter.setOrientation(LinearLayout.HORIZONTAL);

            frameParams.width = 0;
            frameParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            valuesParams.width = 0;
            valuesParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

    }


    /**
     * Set a MeterView to display into our layout
     * @param mView our MeterView
     */
    protected void setMeter(MeterView mView){
        // The view is kept for the volume keys and onPause, then added to the frame that
        // setOrientation sizes.
        meterView = mView;

        FrameLayout frame = (FrameLayout)rootView.findViewById(R.id.frame);
        frame.addView(mView);
    }

    /**
     * Initialize our views and on click listeners
     */
    private void prepareViews() {
        // The flipper is advanced before anything else so the angle/fps pair shows instead of the
        // shutter speed; setActiveMode then needs the mode loaded in onActivityCreated, and
        // loadValues wires the spinners last.
        if(shutterAngle){
            vf.showNext();
        }
        setActiveMode();
        setOnClickListeners();

        loadValues();
    }

    /**
     * Highlight the selected mode (F, ISO, shutter, EV), keep the others in their default colors
     */
    private void setActiveMode() {
        // Every view is reset to its alternating colour first, so only the current mode stays
        // highlighted; shutter and angle share mode 2. The toast naming the unknown appears on
        // every call, including at startup.
        int active = context.getResources().getColor(R.color.value_active);
        int odd = context.getResources().getColor(R.color.value_odd);
        int even = context.getResources().getColor(R.color.value_even);

        f.setBackgroundColor(odd);
        ev.setBackgroundColor(odd);
        shutter.setBackgroundColor(even);
        iso.setBackgroundColor(even);
        fps.setBackgroundColor(even);
        angle.setBackgroundColor(even);

        String type;
        switch (myMode) {
            case 1:
                ev.setBackgroundColor(active);
                type = context.getString(R.string.value_ev);
                break;
            case 3:
                iso.setBackgroundColor(active);
                type = context.getString(R.string.value_iso);
                break;
            case 4:
                f.setBackgroundColor(active);
                type = context.getString(R.string.value_f);
                break;
            default:
                shutter.setBackgroundColor(active);
                angle.setBackgroundColor(active);
                type = context.getString(R.string.value_sec);
                break;
        }
        Toast.makeText(context,
                context.getString(R.string.dialog_currently_calculating) + ": " + type,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Set up the on click / long click listeners for our different displayed values
     */
    private void setOnClickListeners() {

        // A long click makes that value the unknown. fps and angle select mode 2 like shutter
        // speed, because they only set the shutter.
        f.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setMode(4);
                return true;
            }
        });

        iso.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setMode(3);
                return true;
            }
        });
        shutter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setMode(2);
                return true;
            }
        });
        ev.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setMode(1);
                return true;
            }
        });
        fps.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setMode(2);
                return true;
            }
        });
        angle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setMode(2);
                return true;
            }
        });

        // Each tap opens a picker for that value unless it is the one being calculated. indexOf
        // gives -1 when the current value, for example a computed one, is not an entry of the
        // list.
        f.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickValue(4, context.getString(R.string.fstop),
                        ValueListManager.getFStopList(),
                        ValueListManager.getFStopList().indexOf(myF),
                        new Dialog.SetValueCallback() {
                            // After a pick the value is stored, its flag set, and the unknown is
                            // recalculated and redrawn in that order, so the display shows the new
                            // result.
                            public void setValue(int which) {
                                myF = ValueListManager.getFStopList().get(which);
                                changedFStop = true;
                                calculateValues();
                                displayValues();
                            }
                        });
            }
        });
        iso.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickValue(3, context.getString(R.string.dialog_iso_speed),
                        ValueListManager.getISOListBounded(),
                        ValueListManager.getISOListBounded().indexOf(myISO),
                        new Dialog.SetValueCallback() {
                            public void setValue(int which) {
                                myISO = ValueListManager.getISOListBounded().get(which);
                                changedISO = true;
                                calculateValues();
                                displayValues();
                            }
                        });
            }
        });
        shutter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickValue(2, context.getString(R.string.dialog_shutter_speed),
                        ValueListManager.getShutterList(),
                        ValueListManager.getShutterList().indexOf(myShutter),
                        new Dialog.SetValueCallback() {
                            public void setValue(int which) {
                                myShutter = ValueListManager.getShutterList().get(which);
                                changedShutter = true;
                                calculateValues();
                                displayValues();
                            }
                        });
            }
        });
        ev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickValue(1, context.getString(R.string.dialog_exposure_value),
                        ValueListManager.getEVList(),
                        ValueListManager.getEVList().indexOf(myEV),
                        new Dialog.SetValueCallback() {
                            public void setValue(int which) {
                                myEV = ValueListManager.getEVList().get(which);
                                changedEV = true;
                                calculateValues();
                                displayValues();
                            }
                        });
            }
        });
        fps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickValue(2, context.getString(R.string.value_fps),
                        ValueListManager.getFPSList(),
                        ValueListManager.getFPSList().indexOf(myFPS),
                        new Dialog.SetValueCallback() {
                            public void setValue(int which) {
                                // fps and angle mark the shutter flag, since displayValues draws
                                // them in the shutter branch.
                                myFPS = ValueListManager.getFPSList().get(which);
                                changedShutter = true;
                                calculateValues();
                                displayValues();
                            }
                        });
            }
        });
        angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickValue(2, context.getString(R.string.value_angle),
                        ValueListManager.getShutterAngleList(),
                        ValueListManager.getShutterAngleList().indexOf(myAngle),
                        new Dialog.SetValueCallback() {
                            public void setValue(int which) {
                                myAngle = ValueListManager.getShutterAngleList().get(which);
                                changedShutter = true;
                                calculateValues();
                                displayValues();
                            }
                        });
            }
        });

        // The back key hands the current EV to the calling activity as an OK result and closes it;
        // returning false leaves the key event unconsumed.
        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent result = new Intent();
                    result.putExtra("ev", myEV);
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }
                return false;
            }
        });
    }

    /**
     * Set the mode from long clicking on a value
     * @param mode the value to set as the calculating mode
     */
    protected void setMode(int mode) {
        // The mode is committed right away, so a restart resumes calculating the same value for
        // this meter.
        editor.putInt(METER + "savedMode", mode);
        editor.commit();
        myMode = mode;
        setActiveMode();
    }


    // Menu overrides
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.light_meter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (R.id.action_save == item.getItemId()) {
            // Appends the current setting to the CSV log; see saveShotToFile.
            saveShotToFile();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Display all of the values in our views
     */
    protected void displayValues() {
        // The bracketed figure is the EV after ND and adjustment, EV − ND + adjust, shown only
        // when not solving for EV and one of them is nonzero: EV 12 with ND 3 and adjust 1 shows
        // 12 with 10 in brackets. The fc/lux line is hidden first and shown again only if the
        // preference allows.
        try {
            if (changedFStop) {
                f.setText("" + myF);
                changedFStop = false;
            }
            if (changedEV) {
                String evText = ""+Formatting.roundOneDecimal(myEV);
                if (myMode != 1 && (myND != 0 || myAdjust != 0))
                    evText+=" ["+Formatting.roundOneDecimal(myEV-myND+myAdjust)+"]";

                ev.setText(evText);

                fclux.setVisibility(View.GONE);
                if(prefs.getBoolean("displayfclux", true)) {
                    fclux.setVisibility(View.VISIBLE);
                    fclux.setText(getString(R.string.value_fc) + ": " + EV.EVtoFC(myEV) + "\nLux: " + EV.EVtoLux(myEV));
                }
                changedEV = false;
            }
            if (changedShutter) {
                if (!shutterAngle)
                    shutter.setText("" + myShutter);
                else {
                    angle.setText("" + myAngle);
                    fps.setText("" + myFPS);
                }
                changedShutter = false;
            }
            if (changedISO) {
                iso.setText("" + myISO);
                changedISO = false;
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }


    // Bus listeners
    /**
     * Listen to meter changes and update our values
     * @param value our current EvValue
     */
    @Subscribe public void evUpdate(EvValue value) {
        // Readings are ignored while EV is the unknown, and also when they differ from the current
        // EV by less than 0.051: at EV 9.0 a reading of 9.05 is dropped, while 9.1 replaces it and
        // triggers a recalculation.
        if (myMode != 1 && !(Math.abs(value.getValue() - myEV) < 0.051)) {
            myEV = value.getValue();
            changedEV = true;
            calculateValues();
            displayValues();
        }
    }



    // Calculations
    /**
     * Perform the calculations where values have changed
     */
    protected void calculateValues() {
        // Modes 2 to 4 solve from the EV adjusted by ND and the adjust spinner, while mode 1
        // derives EV from the raw f-stop, ISO and shutter. Every call saves f-stop, ISO, shutter,
        // angle, fps and EV, whichever one changed.
        double adjustEv = EV.adjustEV(myEV, myAdjust, myND);


        switch (myMode) {
            case 1:
                myEV = EV.calc(myF, myISO, myShutter);
                changedEV = true;
                break;
            case 2:
                Shutter s = Shutter.calc(adjustEv, myISO, myF);

                // In angle mode the shutter comes from fps and angle instead of the meter: 25 fps
                // at 180° gives 1/(25 × 360/180) = 1/50.
                if (shutterAngle)
                    s = new Shutter(1.0 / (myFPS * (360.0 / myAngle)));

                myShutter = s;
                // The angle is derived again from fps and the new shutter and snapped to the
                // nearest listed angle, so both displays stay consistent in either mode.
                myAngle = ValueListManager.getClosest(myFPS * 360 * myShutter.getValue(), ValueListManager.getShutterAngleList());

                changedShutter = true;
                break;
            case 3:
                myISO = ISO.calc(adjustEv, myF, myShutter);
                changedISO = true;
                break;
            case 4:
                myF = FStop.calc(adjustEv, myISO, myShutter);
                changedFStop = true;
                break;
        }

        editor.putString(METER + "savedF", "" + myF);
        editor.putInt(METER + "savedISO", myISO);
        editor.putString(METER + "savedShutter", myShutter.getOriginal());
        editor.putString(METER + "savedAngle", "" + myAngle);
        editor.putInt(METER + "savedFPS", myFPS);
        editor.putString(METER + "savedEV", "" + myEV);
        editor.commit();

    }

    /**
     * Save a shot to a CSV log file on the external storage
     */
    public void saveShotToFile() {
        // Unlike the screen, the log always adds the bracketed adjusted EV when ND or adjust is
        // nonzero, whatever the mode. The date pattern has no commas, so it stays one column.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();

        String evText = ""+Formatting.roundOneDecimal(myEV);
        if (myND != 0 || myAdjust != 0)
            evText+=" ["+Formatting.roundOneDecimal(myEV-myND+myAdjust)+"]";

        String line =
                StringUtil.join(new String[]{
                        dateFormat.format(date),
                        METER,
                        evText,
                        "" + myF,
                        myShutter.getHumanReadable(),
                        "" + myISO,
                        "" + myAdjust,
                        "" + myND
                }, ",") + "\n";

        File path = Environment.getExternalStorageDirectory();
        File file = new File(path, "LightMeterLog.csv");

        try {
            // The header goes in front of the first line only when the file is created; later
            // calls open in append mode and add one row each.
            if (!file.exists()) {
                line = "Date,Meter,EV,F-Stop,Shutter,ISO,EV Adjust,ND\n" + line;
                file.createNewFile();
            }

            FileWriter fw = new FileWriter(file, true);
            try {
                fw.write(line);
                fw.flush();
            } finally {
                fw.close();
            }
            Toast.makeText(context, "Saved to log file: " + file.toString(),
                    Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "Unable to save to the log file.",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Load values for lower spinners
     */
    protected void loadValues() {
        // ND stop values come from an integer array, while the labels shown on the spinner come
        // from one of three string arrays chosen by preference.
        ndValues = getResources().getIntArray(R.array.ndadjustvalues);

        adjustSpinner = (Spinner) ((Activity)context).findViewById(R.id.adjustView);
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) adjustSpinner
                .getAdapter();
        // The saved adjustment is matched to an entry by its text, for example 0.0 as "0.0";
        // getPosition gives -1 when no entry has that text.
        adjustSpinner.setSelection(adapter.getPosition("" + myAdjust));
        adjustSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The chosen entry text is parsed as the new adjustment, saved for this
                        // meter, and the EV display redrawn.
                        myAdjust = Double.parseDouble((String) parent
                                .getItemAtPosition(parent
                                        .getSelectedItemPosition()));

                        editor.putString(METER + "savedAdjust", "" + myAdjust);
                        editor.commit();

                        changedEV = true;
                        calculateValues();
                        displayValues();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        ndSpinner = (Spinner) ((Activity)context).findViewById(R.id.ndView);
        String ndPref = prefs.getString("ndvalues", "Android");

        String[] vals = getResources().getStringArray(R.array.ndadjustev);
        if(ndPref.equals("photond")){
            vals = getResources().getStringArray(R.array.ndadjust);
        }else if(ndPref.equals("cinend")){
            vals = getResources().getStringArray(R.array.ndadjustcinema);
        }

        ArrayAdapter<CharSequence> ndAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_dropdown_item, vals);

        ndSpinner.setAdapter(ndAdapter);
        // The ND value is cast to int to find its index in the integer array, so the selection
        // matches the stored stop.
        ndSpinner.setSelection(ValueListManager.getPosition(ndValues, (int) myND));
        ndSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int pos,
                                               long id) {
                        // The position is clamped to the bounds of ndValues because the label
                        // array for the chosen style is a separate resource and may hold a
                        // different number of entries.
                        if (pos >= ndValues.length)
                            pos = ndValues.length - 1;

                        if(pos < 0){
                            pos = 0;
                        }
                        myND = ndValues[pos];

                        editor.putString(METER + "savedND", "" + myND);
                        editor.commit();

                        changedEV = true;
                        calculateValues();
                        displayValues();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

    }

    /**
     * Here we override the normal click methods so instead of opening the dialog for a value
     * that is currently selected (and therefore will be changed on any calculations) we push a
     * dialog reminding the user to pick a different value.
     * @param mode the current grouping
     * @param title the title of the grouping (f-stop, iso, shutter angle/shutter speed, etc)
     * @param list the value list for that group
     * @param position the position of the current value in the list
     * @param callback a callback interface to return the selected value
     */
    protected void clickValue(int mode, String title, ArrayList list, int position, Dialog.SetValueCallback callback) {
        // mode uses the same numbers as myMode; fps and angle pass 2, so they are also blocked
        // while the shutter is being calculated.
        if (mode == myMode) {
            AlertDialog ad = new AlertDialog.Builder(context).create();
            ad.setCancelable(true);
            ad.setMessage(context.getString(R.string.dialog_currently_calculating) + ": " + title + ", "
                            + context.getString(R.string.dialog_choose_another_value));

            ad.setButton(context.getString(R.string.dialog_thanks),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
            ad.show();
        } else {

            Dialog.SpinnerSelect(context, title, list, position, callback);
        }
    }

}
