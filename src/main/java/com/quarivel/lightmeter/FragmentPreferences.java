/*
 * Builds the settings screen from an XML resource and wires up its behavior. Both ISO list
 * preferences get the same entries from ValueListManager's ISO list. The localization preference
 * saves its new value and reapplies the app locale through LightMeterTools. In the paid build, the
 * camera2 and two quick-launch checkboxes are enabled, and changing a quick-launch checkbox
 * switches a launcher component on or off. In the unpaid build those three checkboxes are disabled
 * and get no listeners.
 */
package com.quarivel.lightmeter;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import camera.sunnysixteen.standalone.R;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.quarivel.lightmeter.utils.ValueListManager;

import java.util.ArrayList;

public class FragmentPreferences extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);


        final ListPreference preferenceISOMax = (ListPreference) findPreference("iso_max");
        final ListPreference preferenceISOMin = (ListPreference) findPreference("iso_min");
        // setISOData skips a null preference, so a key absent from the XML leaves that list
        // untouched instead of throwing.
        setISOData(preferenceISOMax);
        setISOData(preferenceISOMin);

        ListPreference preferenceForceLocalization = (ListPreference) findPreference("force_localization");
        preferenceForceLocalization.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is committed before updateLocalization runs because that method reads
                // force_localization back from the shared preferences. Returning true lets the
                // preference store the value too.
                LightMeterTools.editor.putString("force_localization", (String) newValue).commit();
                LightMeterTools.updateLocalization();
                return true;
            }
        });

        CheckBoxPreference preferenceCamera2 = (CheckBoxPreference) findPreference("enable_camera2");
        final CheckBoxPreference preferenceQuickLaunchCamera = (CheckBoxPreference) findPreference("camera_quick_launch");
        CheckBoxPreference preferenceQuickLaunchSensor = (CheckBoxPreference) findPreference("sensor_quick_launch");

        // The paid flag comes from a boolean resource read in LightMeterTools.onCreate, so that
        // must have run first.
        if(LightMeterTools.isPaid()){
            final PackageManager pm = LightMeterTools.getInstance().getPackageManager();
            preferenceQuickLaunchCamera.setEnabled(true);
            preferenceQuickLaunchCamera.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new Boolean maps to the enabled or disabled state of the component named
                    // package_name + ".LaunchCameraMeter". DONT_KILL_APP keeps the running process
                    // alive when the state changes.
                    int state = (((Boolean) newValue) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                    pm.setComponentEnabledSetting(new ComponentName(LightMeterTools.getInstance(), getString(R.string.package_name)+".LaunchCameraMeter"),state,PackageManager.DONT_KILL_APP);
                    return true;
                }
            });
            preferenceQuickLaunchSensor.setEnabled(true);
            preferenceQuickLaunchSensor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same as above, but for the ".LaunchSensorMeter" component.
                    int state = ((Boolean) newValue) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    pm.setComponentEnabledSetting(new ComponentName(LightMeterTools.getInstance(), getString(R.string.package_name)+".LaunchSensorMeter"),state,PackageManager.DONT_KILL_APP);
                    return true;
                }
            });
            preferenceCamera2.setEnabled(true);
        }else{
            preferenceCamera2.setEnabled(false);
            preferenceQuickLaunchCamera.setEnabled(false);
            preferenceQuickLaunchSensor.setEnabled(false);
        }
    }

    /**
     * Uses the same strings as both the shown entries and the stored values, so the saved value is
     * the ISO number as text. For example, 400 is shown and stored as "400".
     */
    protected static void setISOData(ListPreference listPreference){
        if(listPreference!=null){
            ArrayList<Integer> isos = ValueListManager.getISOList();

            CharSequence[] charSequences = new CharSequence[isos.size()];
            for(int i = 0; i < isos.size(); i++){
                charSequences[i] = isos.get(i).toString();
            }
            listPreference.setEntries(charSequences);
            listPreference.setEntryValues(charSequences);
        }
    }

}
