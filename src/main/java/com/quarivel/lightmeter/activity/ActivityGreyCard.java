/*
 * Hosts a fragment that only inflates the grey card layout into the activity's fragment frame,
 * passing along the launching intent's extras.
 */
package com.quarivel.lightmeter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import camera.sunnysixteen.standalone.R;

public class ActivityGreyCard extends BaseActivity{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start; after recreation the fragment manager has already restored the
        // fragment into the frame.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.

            FragmentGreyCard details = new FragmentGreyCard();
            details.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, details)
                    .commit();

        }
    }

    public static class FragmentGreyCard extends Fragment{

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Passing false leaves attaching to the fragment manager.
            return inflater.inflate(R.layout.fragment_grey_card, container, false);
        }
    }
}
