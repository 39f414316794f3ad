/*
 * Builds the settings screen from R.xml.prefs and fills the camera, resolution and autofocus lists
 * from arrays deserialized from default shared preferences. On first run it asks
 * BVRCamera2APIManager to reload the camera list and camera "0"'s resolution and autofocus data,
 * then seeds a resolution choice for cameras 0 to 3. When the user picks another camera,
 * orientation is preset from the camera's facing and the per-camera lists are rebuilt. Resolution
 * and autofocus choices are saved per camera and restored by updateSummary. Change events are
 * handled only between onResume and onPause, and IsUpdating keeps updateSummary's own writes from
 * being treated as user changes.
 */
package com.selvitro.LongExposureVideoCamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.selvitro.LongExposureVideoCamera.Camera.BVRCamera2APIManager;
import com.selvitro.LongExposureVideoCamera.Camera.CameraAutofocusItem;
import com.selvitro.LongExposureVideoCamera.Camera.CameraItem;
import com.selvitro.LongExposureVideoCamera.Camera.CameraQualityItem;
import com.selvitro.LongExposureVideoCamera.utils.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;

//******************************************************
//* Preferences and Settings Handling Class
//******************************************************
public class MainPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences of mContext, set in onCreatePreferences; they hold the per-camera
     * SelectedProfile and AFSelectedProfile keys.
     */
    public SharedPreferences mSharedPreferences;
    /**
     * Filled from getContext() in onCreatePreferences if nothing set it earlier; the camera
     * manager is built from it.
     */
    public Context mContext;
    // Set while updateSummary writes values, so change callbacks are ignored
    public boolean IsUpdating;
    /**
     * Created lazily wherever it is needed and set to null in onPause, so every use first checks
     * it for null and recreates it.
     */
    public BVRCamera2APIManager mgr = null;

    public MainPreferenceFragment() {

        Environment.getExternalStorageDirectory().toString();
        IsUpdating = false;
    }


    /**
     * Seeds first-run data, fills the camera list and then the resolution and autofocus lists, and
     * writes all summaries last; the lists must be filled first because updateSummary looks up
     * entries for the stored values.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        // Inflates R.xml.prefs and attaches it as this fragment's preference screen
        addPreferencesFromResource(R.xml.prefs);

        if (mContext == null) mContext = getContext();
        mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        int camera = Integer.parseInt(mSharedPreferences.getString("listprefCamera", "0"));
        {
            // ReviewedCameraList acts as a one-time flag: once it is true, later openings rely on
            // the lists already stored in preferences.
            boolean ReloadedCameraList = mSharedPreferences.getBoolean("ReloadedCameraList", false);

            if (!ReloadedCameraList) {
                if (mgr == null) mgr = new BVRCamera2APIManager(mContext);
                // First-run data is loaded for camera "0", which matches the "0" default of
                // listprefCamera read above.
                mgr.ReloadCameraList();
                mgr.ReloadResolutionForCamera("0");
                mSharedPreferences.edit().putBoolean("ReloadedCameraList", true).commit();
                // Each of the four SelectedProfile keys, for cameras 0 to 3, starts at resolution
                // value "5", the same fallback that updateSummary uses.
                mSharedPreferences.edit().putString("SelectedProfile0", "5").commit();
                mSharedPreferences.edit().putString("SelectedProfile1", "5").commit();
                mSharedPreferences.edit().putString("SelectedProfile2", "5").commit();
                mSharedPreferences.edit().putString("SelectedProfile3", "5").commit();
                mgr.ReloadAutofocusForCamera("0");
            }
        }
        ListPreference clp = findPreference("listprefCamera");

        if (mgr == null) mgr = new BVRCamera2APIManager(mContext);
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mgr.mContext);

        // The camera array is read back from the serialized string under CameraListKey; each
        // item's Key becomes an entry value and its Description the label shown.
        CameraItem[] values = (CameraItem[]) ObjectSerializer.deserialize(prefs.getString("CameraListKey", ""));

        List<String> listEntries = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
            listEntries.add(String.valueOf(values[i].Key));
        }
        CharSequence[] cs = listEntries.toArray(new CharSequence[listEntries.size()]);

        List<CharSequence> listEntriesDesc = new ArrayList<CharSequence>();
        for (int i = 0; i < values.length; i++) {
            listEntriesDesc.add(values[i].Description);
        }
        CharSequence[] cd = listEntriesDesc.toArray(new CharSequence[listEntriesDesc.size()]);

        // Labels and values are parallel arrays built in the same loop order, so index i in each
        // refers to the same camera.
        clp.setEntries(cd);
        clp.setDefaultValue("1");
        clp.setEntryValues(cs);

        // The resolution and autofocus lists are filled from the stored data before updateSummary
        // sets and summarises their values.
        setListPreferenceResolutions();
        setListPreferenceAutofocus();
        updateSummary();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Paints the preference list background with colorPrimary.
        rootView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        return rootView;
    }

    @Override
    public void onDisplayPreferenceDialog(@NonNull Preference preference) {
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public void onPause() {
        // The listener is removed and the manager dropped while paused; onResume registers the
        // listener again and recreates the manager, so the two must stay paired.
        super.onPause();
        mgr = null;
        getPreferenceManager().getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mgr == null) mgr = new BVRCamera2APIManager(mContext);

        getPreferenceManager().getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reacts to camera, resolution and autofocus changes and refreshes summaries for every key. It
     * returns at once while updateSummary is writing values.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (IsUpdating) return;
        if (key.equals("listprefCamera")) {
            try {
                // The list value is the camera's Key as a string and is parsed as the legacy
                // Camera id; for example, value "1" queries Camera.getCameraInfo(1).
                String index = ((ListPreference) findPreference("listprefCamera")).getValue();
                int cameraId = Integer.parseInt(index);
                ListPreference lp = findPreference("listprefOrientation");
                if (mgr == null) mgr = new BVRCamera2APIManager(mContext);

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                boolean isCameraFront = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                // A front camera presets orientation "90" and any other facing presets "270".
                if (isCameraFront) {
                    lp.setValue("90");
                } else {
                    lp.setValue("270");
                }

                // The manager reloads resolution and autofocus data for the new camera before both
                // lists are rebuilt from preferences.
                mgr.ReloadResolutionForCamera(index);
                mgr.ReloadAutofocusForCamera(index);
                setListPreferenceResolutions();
                setListPreferenceAutofocus();
            } catch (Exception ex) {
                // A failure such as a non-numeric value or an invalid camera id is printed, and
                // the summaries below are still refreshed.
                System.out.println("Error " + ex.getMessage());
            }
        }

        else if (key.equals("listprefResolutions")) {
            String index = ((ListPreference) findPreference("listprefCamera")).getValue();
            ListPreference lps = findPreference("listprefResolutions");
            // The resolution choice is stored per camera, so camera "1" writes SelectedProfile1
            // and each camera keeps its own choice.
            String key_str = "SelectedProfile" + index;
            mSharedPreferences.edit().putString(key_str, lps.getValue()).commit();
        }
        else if (key.equals("listprefAutoFocusMode")) {
            String index = ((ListPreference) findPreference("listprefCamera")).getValue();
            ListPreference lps = findPreference("listprefAutoFocusMode");
            // The autofocus choice is stored per camera under AFSelectedProfile plus the camera
            // value, for example AFSelectedProfile0.
            String key_str = "AFSelectedProfile" + index;
            mSharedPreferences.edit().putString(key_str, lps.getValue()).commit();
        }

        // Runs for any key that reaches here, including orientation, ISO, codec, bitrate and FPS,
        // which only need their summaries updated.
        updateSummary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds the autofocus list from the array serialized under CameraAutofocusListKey, using
     * each item's Key as the value and its Description as the label.
     */
    public void setListPreferenceAutofocus() {
        ListPreference clp = findPreference("listprefAutoFocusMode");
        if (mgr == null) mgr = new BVRCamera2APIManager(mContext);
        CameraAutofocusItem[] values = null;

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mgr.mContext);
        try {
            values = (CameraAutofocusItem[]) ObjectSerializer.deserialize(prefs.getString("CameraAutofocusListKey", ""));
        } catch (Exception ex) {
            ex.toString();
        }
        List<String> listEntries = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
            listEntries.add(String.valueOf(values[i].Key));
        }

        CharSequence[] cs = listEntries.toArray(new CharSequence[listEntries.size()]);

        List<CharSequence> listEntriesDesc = new ArrayList<CharSequence>();
        for (int i = 0; i < values.length; i++) {
            listEntriesDesc.add(values[i].Description);
        }
        CharSequence[] cd = listEntriesDesc.toArray(new CharSequence[listEntriesDesc.size()]);

        clp.setEntries(cd);
        clp.setEntryValues(cs);
        clp.setDefaultValue("1");
    }

    /**
     * Rebuilds the resolution list from the array serialized under ProfilesListKey, using each
     * item's Key as the value and its Description as the label.
     */
    public void setListPreferenceResolutions() {
        ListPreference clp = findPreference("listprefResolutions");
        if (mgr == null) mgr = new BVRCamera2APIManager(mContext);
        CameraQualityItem[] values = null;

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mgr.mContext);
        try {
            values = (CameraQualityItem[]) ObjectSerializer.deserialize(prefs.getString("ProfilesListKey", ""));
        } catch (Exception ex) {
            ex.toString();
        }
        List<String> listEntries = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
            listEntries.add(String.valueOf(values[i].Key));
        }

        CharSequence[] cs = listEntries.toArray(new CharSequence[listEntries.size()]);

        List<CharSequence> listEntriesDesc = new ArrayList<CharSequence>();
        for (int i = 0; i < values.length; i++) {
            listEntriesDesc.add(values[i].Description);
        }
        CharSequence[] cd = listEntriesDesc.toArray(new CharSequence[listEntriesDesc.size()]);

        clp.setEntries(cd);
        clp.setEntryValues(cs);
        clp.setDefaultValue("1");
    }

    /**
     * Shows each list's selected label as its summary, then restores the resolution and autofocus
     * values saved for the current camera. IsUpdating stays raised for the whole run, so
     * onSharedPreferenceChanged ignores the writes made by setValue here.
     */
    public final void updateSummary() {
        IsUpdating = true;
        ListPreference lpcam = findPreference("listprefCamera");
        lpcam.setSummary(lpcam.getEntry());
        String index = lpcam.getValue();

        ListPreference lp = findPreference("listprefOrientation");
        lp.setSummary(lp.getEntry());

        lp = findPreference("listISO");
        lp.setSummary(lp.getEntry());

		lp = findPreference("listprefvideocodec");
        lp.setSummary(lp.getEntry());

		lp = findPreference("listBitrate");
        lp.setSummary(lp.getEntry());

        lp = findPreference("listFPS");
        lp.setSummary(lp.getEntry());

        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break;
            }
        }
        ListPreference lpo = findPreference("listprefResolutions");
        String key_str= "SelectedProfile" + index;
        // Without a saved choice for this camera, resolution falls back to "5" and autofocus to
        // "continuous-video"; if that value is not among the entries, getEntry returns null and
        // the summary is empty.
        lpo.setValue(mSharedPreferences.getString(key_str, "5"));
        lpo.setSummary(lpo.getEntry());

        lpo = findPreference("listprefAutoFocusMode");
        String key_af_str= "AFSelectedProfile" + index;
        lpo.setValue(mSharedPreferences.getString(key_af_str, "continuous-video"));
        lpo.setSummary(lpo.getEntry());
        IsUpdating = false;
    }
}
