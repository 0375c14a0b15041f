/*
 * Hosts FragmentLightMeter and, on Back, returns the fragment's EV reading to whichever activity
 * started it for a result.
 */
package com.quarivel.lightmeter.activity;

import android.content.Intent;
import android.os.Bundle;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.FragmentLightMeter;

public class ActivityLightMeter extends BaseActivity{

    /**
     * Made on a fresh start; after a recreation, the retained fragment is found again.
     */
    private FragmentLightMeter details;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Display the fragment as the main content.

            details = new FragmentLightMeter();
            details.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, details)
                    .commit();

        } else {
            // Looked up by frame id so Back still reaches the restored fragment.
            details = (FragmentLightMeter) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        }
    }

    @Override
    public void onBackPressed() {
        // Puts the EV in an ev extra with RESULT_OK. If details is null or getEV throws, no result
        // is set and the caller receives the default cancelled result; finish runs in both cases.
        try {
            double ev = details.getEV();
            Intent data = new Intent();
            data.putExtra("ev", ev);
            setResult(RESULT_OK, data);
        }catch(Exception e){
            e.printStackTrace();
        }
        finish();
    }
}
