/*
 * Hosts FragmentPreferences in the fragment frame, passing along the launching intent's extras as
 * its arguments.
 */
package com.quarivel.lightmeter.activity;

import android.os.Bundle;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.FragmentPreferences;

public class ActivityPreferences extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start; after recreation the restored fragment is already in the frame,
        // and adding another would duplicate it.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.

            FragmentPreferences details = new FragmentPreferences();
            details.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_frame, details)
                    .commit();

        }
    }
}
