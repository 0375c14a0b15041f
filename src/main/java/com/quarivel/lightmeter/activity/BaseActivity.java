/*
 * Base activity that builds a side navigation drawer and turns drawer picks into screen launches,
 * add-on launches or outside intents, and lets a registered callback take over the hardware volume
 * keys. onCreate inflates the layout, sets up the toolbar and fills the drawer through
 * prepareMenu. A click on a drawer row passes the row's action code to displayView, whose switch
 * picks the target. The volumeCallbackInterface field is shared between the key handlers and
 * doFragment. When the layout has no drawer_layout view, the drawer toggle is never created and
 * every toggle call is skipped behind a null check on drawerLayout.
 */
package com.quarivel.lightmeter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import camera.sunnysixteen.standalone.R;

import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.VolumeCallbackInterface;
import com.quarivel.lightmeter.adapter.NavDrawerListAdapter;
import com.quarivel.lightmeter.model.NavDrawerItem;
import com.quarivel.lightmeter.utils.Dialog;
import com.quarivel.lightmeter.utils.PackageData;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity{

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar mToolbar;
    /**
     * Holds this activity; displayView and loadAddon use it for intents, strings and dialogs.
     */
    Context context;
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_main_twopane);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(mToolbar != null){
            // The toolbar is still set as the support action bar when hidden, so
            // getSupportActionBar in prepareTitleBar has an action bar to work on.
            if(LightMeterTools.preferences.getBoolean("hide_action_bar", false)){
                mToolbar.setVisibility(View.GONE);
            }
            setSupportActionBar(mToolbar);
            prepareMenu();
        }
        // This runs after setSupportActionBar, because prepareTitleBar reads getSupportActionBar.
        prepareTitleBar();

        prepareMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LightMeterTools.updateLocalization();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerLayout != null) {
            // Called after onCreate's state restore so the toggle's indicator matches whether the
            // drawer is open or closed.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerLayout != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, so a home-button press opens or closes the
        // drawer; anything it does not handle goes to the default handling.
        return (drawerLayout != null && actionBarDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the drawer rows, each with a label, an icon and an action code for displayView. The
     * row order is not the code order: custom values (11) is listed before preferences (10), and
     * tutorial (16) before video (15). Rows can be left out: camera2 only when "enable_camera2" is
     * set, the add-on row only when its package is installed, and purchase only when the app is
     * not paid. So a row's position cannot stand in for its code.
     */
    private void prepareMenu() {
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_camera_meter), R.drawable.buttoncamera, 2));
        if (LightMeterTools.preferences.getBoolean("enable_camera2", false)) {
            navDrawerItems.add(new NavDrawerItem(getString(R.string.action_camera2_meter), R.drawable.buttoncamera, 3));
        }

        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_sensor_meter), R.drawable.buttonsensor, 4));

        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_manual_calculator),R.drawable.buttonsixteen, 5));

        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exposure_average),R.drawable.buttonmultiple, 6));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_dof_calc), R.drawable.buttondof, 7));


        if (PackageData.isPackageInstalled("com.example.lmt_exifreader", context)) {
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_exif_reader), R.drawable.buttonexifreader, 8));
        }

        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_grey_card), R.drawable.buttongreycard, 9));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_custom_values), R.drawable.buttoncustomvalues, 11));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_preferences), R.drawable.buttonpreferences, 10));

        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_email), R.drawable.buttonemail, 12));
        if(!LightMeterTools.isPaid()) {
            navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_purchase), R.drawable.buttonpurchase, 13));
        }
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_rate_app), R.drawable.buttonrate, 14));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_tutorial), R.drawable.buttonhelp, 16));
        navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_video), R.drawable.buttonhelp, 15));

        drawerList.setOnItemClickListener(new SlideMenuClickListener());

        NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        drawerList.setAdapter(adapter);

        if (drawerLayout != null) {
            // Both the open and close descriptions use the app name string.
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar,R.string.app_name, R.string.app_name);
            drawerLayout.setDrawerListener(actionBarDrawerToggle);
        }
    }

    private void prepareTitleBar() {
        if (drawerLayout != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions below getHeaderViewsCount belong to header views and are ignored.
            // getItemAtPosition counts those headers, so the position goes in unchanged.
            if(drawerList.getHeaderViewsCount() <= position) {
                NavDrawerItem navDrawerItem = (NavDrawerItem) parent.getItemAtPosition(position);
                displayView(navDrawerItem.getAction());
            }
        }
    }

    /**
     * Maps an action code to a launch. Codes 2 to 6 and 16 all open ActivityLightMeter with a
     * "meter_type" extra that differs from the code; for example code 4 sends meter_type 3, and
     * code 6 sends 1. Cases 12 to 15 return early, so the drawer stays open and the fragment step
     * is skipped. An unknown code launches nothing but still closes the drawer.
     */
    public void displayView(int action) {

        Fragment fragment = null;

        Bundle b = new Bundle();

        // Nothing in the switch sets this to true, so the fragment branch at the end only runs if
        // that changes.
        boolean doFragment = false;

        switch (action) {
            case 1:
                Intent i1 = new Intent(context, ActivityHome.class);
                startActivity(i1);

                break;
            case 2:
                b.putInt("meter_type", 2);
                Intent i2 = new Intent(context, ActivityLightMeter.class);
                i2.putExtras(b);
                startActivity(i2);

                break;
            case 3:
                b.putInt("meter_type", 6);
                Intent i3 = new Intent(context, ActivityLightMeter.class);
                i3.putExtras(b);
                startActivity(i3);

                break;
            case 4:
                b.putInt("meter_type", 3);
                Intent i4 = new Intent(context, ActivityLightMeter.class);
                i4.putExtras(b);
                startActivity(i4);

                break;
            case 5:
                b.putInt("meter_type", 5);
                Intent i5 = new Intent(context, ActivityLightMeter.class);
                i5.putExtras(b);
                startActivity(i5);

                break;
            case 6:
                b.putInt("meter_type", 1);
                Intent i6 = new Intent(context, ActivityLightMeter.class);
                i6.putExtras(b);
                startActivity(i6);

                break;
            case 7:
                Intent i7 = new Intent(context, ActivityDOFCalculator.class);
                startActivity(i7);
                break;
            // The add-on's launch intent comes from the package manager and is started as another
            // app, not as a screen of this one.
            case 8: {
                loadAddon("com.example.lmt_exifreader");
                break;
            }
            case 9:
                Intent i9 = new Intent(context, ActivityGreyCard.class);
                startActivity(i9);
                break;
            case 10:
                Intent iPref = new Intent(context, ActivityPreferences.class);
                startActivity(iPref);
                break;
            case 11:
                Intent iCus = new Intent(context, ActivityCustomValues.class);
                startActivity(iCus);
                break;
            // Opens the system chooser for a plain-text send intent, with the contact address from
            // resources and the app name as subject.
            case 12: {
                String mySubject = context.getString(R.string.app_name);

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.contactemail)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mySubject);

                context.startActivity(Intent.createChooser(emailIntent, null));
                return;
            }
            // Opens the store page of the package named below. The link form is chosen by
            // LightMeterTools.isAmazon, and the same choice is made for the rating link in case
            // 14.
            case 13: {
                String myPackage = "lightmeter.hardware.lightsensor";
                String purchaseURL = "market://details?id=" + myPackage;
                if (LightMeterTools.isAmazon()) {
                    purchaseURL = "http://www.amazon.com/gp/mas/dl/android?p=" + myPackage;
                }
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseURL));
                context.startActivity(goToMarket);
                return;
            }
            case 14: {
                // Rating targets this app's own package name, not the fixed package used for
                // purchase.
                String ratePackage = getApplicationContext().getPackageName();
                String rateURL = "market://details?id=" + ratePackage;
                if (LightMeterTools.isAmazon()) {
                    rateURL = "http://www.amazon.com/gp/mas/dl/android?p=" + ratePackage;
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateURL)));
                return;
            }
            case 15: {
                String videoURL = "http://youtu.be/m7R9NemPbng";
                Intent goToVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
                context.startActivity(goToVideo);
                return;
            }
            case 16:
                b.putInt("meter_type", 4);
                Intent i16 = new Intent(context, ActivityLightMeter.class);
                i16.putExtras(b);
                startActivity(i16);
                break;
        }

        // Closes the drawer after a launch from any case that breaks rather than returns.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerList);
        }

        if (doFragment) {
            setVolumeCallbackInterface(null);
            doFragment(fragment);
        }

    }

    /**
     * Opens another installed app by package name. A null launch intent is turned into
     * NameNotFoundException, so a missing package and a package with no launch activity both end
     * in the same error dialog.
     */
    private void loadAddon(String packageName) {
        PackageManager manager = getPackageManager();
        Intent i;
        try {
            i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            // Adds the launcher category before starting the intent from
            // getLaunchIntentForPackage.
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Dialog.showMessage(context, context.getString(R.string.dialog_error), getString(R.string.dialog_package_not_installed));
        }

    }

    /**
     * Clears the volume callback first, so the fragment being replaced cannot go on getting volume
     * key presses; a new fragment has to register again.
     */
    public void doFragment(Fragment fragment) {
        volumeCallbackInterface = null;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The tag is "Frag" plus Class.toString, for example "Fragclass com.a.B". It names
            // both the back stack entry and the fragment, so Back returns to the previous
            // fragment.
            String fragClass = "Frag" + fragment.getClass().toString();
            // Replace the contents of the container with the new fragment
            ft.addToBackStack(fragClass);
            ft.replace(R.id.fragment_frame, fragment, fragClass);
            ft.commit();

        } else {
            // A null fragment is only logged; the current fragment stays.
            Log.e("MainActivity", "Error in creating fragment");
        }
    }


    /**
     * Non-null only while some component has registered to take the volume keys; onKeyDown and
     * onKeyUp read it, and doFragment clears it.
     */
    VolumeCallbackInterface volumeCallbackInterface;

    public void setVolumeCallbackInterface(VolumeCallbackInterface volumeCallbackInterface) {
        this.volumeCallbackInterface = volumeCallbackInterface;
    }

    /***
     * Override the volume keys if we need to
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the down press of a volume key while a callback is set, so the
        // platform's volume change does not run. The matching up press is then handled in onKeyUp.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) &&
                this.volumeCallbackInterface != null) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Stays true when a volume key goes to the callback, so the up press is reported as
        // handled.
        boolean superCall = true;

        // Without a callback, every key, volume keys included, gets the default handling.
        if (this.volumeCallbackInterface == null) {
            superCall = super.onKeyUp(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeCallbackInterface.volumeDown();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeCallbackInterface.volumeUp();
        } else {
            superCall = super.onKeyUp(keyCode, event);
        }
        return superCall;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed on to every fragment the support fragment manager holds, whatever
        // the request code.
        super.onActivityResult(requestCode, resultCode, data);

        // Both null checks come before the loop, because the loop reads getFragments directly.
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // An exception from one fragment is printed, and the loop goes on to the next
                // fragment.
                try {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
