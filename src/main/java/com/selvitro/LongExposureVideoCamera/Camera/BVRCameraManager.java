/*
 * An abstract base class that holds the Context shared by camera helpers. Subclasses supply camera
 * listing, focus-mode selection and the per-camera autofocus and resolution reloads.
 * ReloadCameraList stores the subclass's camera list in default preferences under "CameraListKey".
 */
package com.selvitro.LongExposureVideoCamera.Camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CaptureRequest;
import android.preference.PreferenceManager;

import com.selvitro.LongExposureVideoCamera.utils.ObjectSerializer;

public abstract class BVRCameraManager {

    public Context mContext;
    public SharedPreferences mSharedPreferences;

    public BVRCameraManager(Context context){
        mContext = context;
    }

    public abstract void ChooseFocusMode(CaptureRequest.Builder previewRequest, int mode, String ID);

    public abstract CameraItem [] GetCameraListFirstTime ();

    public abstract void ReloadAutofocusForCamera(String id);

    public abstract void ReloadResolutionForCamera(String id);

    public void ReloadCameraList(){
        // Preferences are fetched lazily on the first call and then reused. Any failure while
        // listing or serializing leaves the stored list unchanged.
        if (mSharedPreferences == null){
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        try {
            CameraItem[] ListCameras = GetCameraListFirstTime();
            mSharedPreferences.edit().putString("CameraListKey", ObjectSerializer.serialize(ListCameras)).commit();
        } catch (Exception e) {
            e.toString();
        }
    }
}
