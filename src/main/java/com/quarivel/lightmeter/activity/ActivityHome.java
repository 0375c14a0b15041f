/*
 * Shows the home screen: a grid of menu tiles that open the app's tools, with optional dismissible
 * notice cards above them. FragmentHome builds the tile list, wraps it in MenuIntermediary and
 * hands that to a header/footer adapter over a GridLayoutManager whose column count comes from a
 * resource. Tiles carry numeric action ids passed to BaseActivity.displayView when tapped. On
 * creation it also applies one-time device defaults, may launch ActivityFirstRun, and adds a
 * notice card until the user closes it.
 */
package com.quarivel.lightmeter.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.android.headerfooterrecyclerview.IRecyclerViewIntermediary;
import com.quarivel.android.headerfooterrecyclerview.RecyclerViewHeaderFooterAdapter;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.model.NavDrawerItem;
import com.quarivel.lightmeter.utils.PackageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Starting activity for the entire Light Meter Tools App, this is checked for a "First run"
 * <p/>Stores the main Welcome splash screen, and the navigation drawer information.
 */
public class ActivityHome extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start; after recreation the restored fragment is already attached, so
        // adding again would put two in the frame.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.

            FragmentHome details = new FragmentHome();
            details.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_frame, details)
                    .commit();

        }
    }

    /**
     * Builds everything in onActivityCreated, since that needs both the inflated rootView and the
     * host activity.
     */
    public static class FragmentHome extends Fragment {

        View rootView;
        Context context;

        RecyclerView grid;

        private RecyclerView.LayoutManager mLayoutManager;
        private RecyclerViewHeaderFooterAdapter mAdapter;
        private IRecyclerViewIntermediary mIntermediary;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            // Kept for the resource, layout and preference lookups below; set here because the
            // fragment is attached by now.
            context = getActivity();

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            grid = (RecyclerView) rootView.findViewById(R.id.grid);

            // The intermediary built below holds this same list object, so items added after the
            // adapter is set show up once notifyDataSetChanged runs at the end.
            ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

            // Set the adapter
            mIntermediary = new MenuIntermediary(navDrawerItems);
            // use a grid layout manager
            mLayoutManager = new GridLayoutManager(context, getColumns());
            // The grid starts with getColumns() spans; onConfigurationChanged updates the count
            // later.
            mAdapter = new RecyclerViewHeaderFooterAdapter(mLayoutManager, mIntermediary);
            grid.setLayoutManager(mLayoutManager);
            grid.setAdapter(mAdapter);

            //setup our items
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_camera_meter),
                    R.drawable.buttoncamera, 2));
            // Grid order follows insertion order, not the action ids: preferences (10) is added
            // after custom values (11), and tutorial (16) before video (15). Some tiles appear
            // only when their condition holds.
            if (LightMeterTools.preferences.getBoolean("enable_camera2", false)) {
                navDrawerItems.add(new NavDrawerItem(getString(R.string.action_camera2_meter), R.drawable.buttoncamera,
                        3));
            }
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_sensor_meter), R.drawable.buttonsensor,
                    4));
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_manual_calculator), R.drawable.buttonsixteen,
                    5));
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exposure_average), R.drawable.buttonmultiple,
                    6));
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_dof_calc), R.drawable.buttondof,
                    7));
            // The EXIF reader tile appears only when that separate package is installed on the
            // device.
            if (PackageData.isPackageInstalled("com.example.lmt_exifreader", context)) {
                navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exif_reader), R.drawable.buttonexifreader,
                        8));
            }
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_grey_card), R.drawable.buttongreycard, 9));
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_custom_values), R.drawable.buttoncustomvalues, 11));
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_preferences), R.drawable.buttonpreferences,
                    10));

            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_email), R.drawable.buttonemail,
                    12));
            // The purchase tile is left out for paid installs.
            if (!LightMeterTools.isPaid()) {
                navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_purchase), R.drawable.buttonpurchase,
                        13));
            }
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_rate_app), R.drawable.buttonrate,
                    14));

            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_tutorial), R.drawable.buttonhelp,
                    16));
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_video), R.drawable.buttonhelp,
                    15));

            // Runs before the notice logic; it writes preferences only the first time for its key.
            setDefaults();

            // Launches the welcome check only for paid installs still flagged as first run.
            // ActivityFirstRun later calls setFirstRun(false) when its results are shown or it is
            // ended through alertResponse(View).
            if (LightMeterTools.isPaid() && LightMeterTools.FIRSTRUN) {//if this is the app's first run, show the welcome screen
                Intent myIntent = new Intent();
                myIntent.setClass(context, ActivityFirstRun.class);
                startActivity(myIntent);
                LightMeterTools.setFirstRun(true);
            }

            // The notice card shows until its close button stores true under newapp, which
            // addAction does with the id given here.
            boolean newApp = LightMeterTools.preferences.getBoolean("newapp", false);
            if (!newApp) {
                addAction("newapp", "Now Available: New App", "A completely-rewritten version of Light Meter Tools that uses all " +
                        "the newness of Android, including real-time camera metering (on supported devices).\n\n" +
                        "Click to try out the new app to see if it works for your device!\n\nBoth the paid version of the new app and this app will be discounted through the end of January.", new ActionInterface() {
                    @Override
                    public void onClick() {
                        String url = "market://details?id=com.example.android.lightmeterv2.free";
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Opens the store listing through the market: scheme; startActivity throws
                        // ActivityNotFoundException when no app handles that URI.
                        context.startActivity(i);
                    }
                });

            }

            // Publishes the tiles added above to the grid in one refresh.
            mAdapter.notifyDataSetChanged();

        }

        /**
         * Re-reads the column count so a configuration change can switch the grid without
         * rebuilding the adapter.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            ((GridLayoutManager) mLayoutManager).setSpanCount(getColumns());
        }

        /**
         * Get the number of columns, this should provide a layout with some degree of cross-device flexibility
         *
         * @return the number of columns for the current screen
         */
        private int getColumns() {
            // The value comes from an integer resource, so resource qualifiers such as orientation
            // or screen width decide the count.
            return context.getResources().getInteger(R.integer.grid_columns);
        }

        /**
         * Builds a notice card and adds it as a grid header. Its close button persists the id as
         * true and removes the card; tapping the card body runs actionInterface, which may be
         * null.
         */
        private void addAction(final String id, String title, String description, final ActionInterface actionInterface) {
            // Inflated without a parent because the adapter attaches it as a header.
            final View action = getActivity().getLayoutInflater().inflate(R.layout.part_action, null);

            ((TextView) action.findViewById(R.id.action_title)).setText(title);
            ((TextView) action.findViewById(R.id.action_description)).setText(description);

            action.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(final View v) {
                    LightMeterTools.editor.putBoolean(id, true);
                    // commit writes synchronously, so the flag is stored before the card
                    // disappears.
                    LightMeterTools.editor.commit();
                    // withEndAction needs API 16, and this branch runs only above it; older
                    // devices drop the card without fading.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        action.animate().alpha(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                removeHeader(action);
                            }
                        });
                    } else {
                        removeHeader(action);
                    }
                }
            });

            action.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionInterface != null) {
                        actionInterface.onClick();
                    }
                }
            });

            mAdapter.addHeader(action);
            mAdapter.notifyDataSetChanged();
        }


        private void removeHeader(View action) {
            mAdapter.removeHeader(action);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Applies device-specific preference defaults once. The flag under defaultString is stored
         * whether or not the model matched, so the check never repeats for that key. For example,
         * model GT-I9505 passes the contains test on GT-I950 and gets sensordelay 1, while
         * SGH-I337M fails the exact match on SGH-I337.
         */
        private void setDefaults() {
            String brand = Build.BRAND;
            String model = Build.MODEL;

            String defaultString = "defaultsSept2014-2";

            boolean defaultset = LightMeterTools.preferences.getBoolean(defaultString, false);
            if (!defaultset) {

                if (model.contains("GT-I950") | model.equals("SGH-I337")
                        | model.equals("SGH-M919") | model.equals("SCH-I545")
                        | model.equals("SPH-L720") | model.equals("SCH-R970")
                        | model.equals("SCH-I959") | model.equals("SGH-N045")
                        | model.contains("GT-N710") | model.equals("SCH-i605")
                        | model.equals("SCH-R950") | model.equals("SGH-i317")
                        | model.equals("SGH-i317M") | model.equals("SGH-T889")
                        | model.equals("") | model.contains("SM-N900")
                        | model.equals("N9006") | model.equals("N9005")) {
                    LightMeterTools.editor.putString("sensordelay", "1");
                }

                LightMeterTools.editor.putBoolean(defaultString, true);
                LightMeterTools.editor.commit();
            }
        }

        /**
         * Adapts the tile list to the header/footer adapter; it keeps the caller's list rather
         * than a copy, so later additions are visible to it.
         */
        private static class MenuIntermediary implements IRecyclerViewIntermediary {

            private List<NavDrawerItem> items;

            public MenuIntermediary(List<NavDrawerItem> items) {
                this.items = items;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup, int type) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid_list, viewGroup, false);
                return new IconHolder(v);
            }

            @Override
            public int getItemViewType(int position) {
                // Every tile uses the same view type, matching the one layout getViewHolder
                // inflates.
                return 0;
            }

            @Override
            public void populateViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                final IconHolder holder = (IconHolder) viewHolder;
                holder.imgIcon.setImageResource(items.get(position).getIcon());
                holder.txtTitle.setText(items.get(position).getTitle());

                // Captures the position this holder was bound at and passes that item's action id
                // to displayView; the cast requires the hosting context to be a BaseActivity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) holder.itemView.getContext()).displayView(items.get(position).getAction());
                    }
                });
            }
        }

        /**
         * Caches the icon and title views so binding avoids repeated lookups.
         */
        private static class IconHolder extends RecyclerView.ViewHolder {
            public ImageView imgIcon;
            public TextView txtTitle;

            public IconHolder(View itemView) {
                super(itemView);
                imgIcon = (ImageView) itemView.findViewById(R.id.icon);
                txtTitle = (TextView) itemView.findViewById(R.id.nav_item_title);
            }
        }
    }

    /**
     * Callback run when a notice card's body is tapped.
     */
    private interface ActionInterface {
        void onClick();
    }
}
