/*
 * Reads camera capabilities through the camera2 API and recording profiles through
 * CamcorderProfile, and turns them into serializable CameraItem, CameraAutofocusItem and
 * CameraQualityItem arrays. Each array is stored as a serialized string in the app's default
 * SharedPreferences. The reload methods are the entry points: each gets the CameraManager from the
 * inherited context, reads one camera's characteristics and commits a list under a fixed key.
 * Camera ids are strings for CameraManager but ints for CamcorderProfile, so the code converts
 * them with Integer.valueOf and String.valueOf. ChooseFocusMode sets a mode on a capture request
 * builder, and getZoomRect computes a centred crop rectangle without touching preferences.
 */
package com.selvitro.LongExposureVideoCamera.Camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Size;

import com.selvitro.LongExposureVideoCamera.utils.ObjectSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BVRCamera2APIManager extends BVRCameraManager {
    public BVRCamera2APIManager(Context context) {
        super(context);
    }

    /**
     * Builds a crop rectangle centred in the sensor's active array that covers 1/zoom of its width
     * and height. The coordinates come from the array's width and height alone, so they start from
     * zero. Returns null when the characteristics lookup throws.
     */
    public static Rect getZoomRect(int zoom, CameraCharacteristics characteristics) {
        Rect newRect=null;
        try {
            Rect screenRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // Zoom 0 and zoom 1 both mean no crop, so the full active array is returned as is.
            // Zoom 0 also never reaches the 1/zoom division.
            if (zoom == 1 || zoom ==0) {
                newRect = screenRect;
            } else {
                // The float cast keeps 1/zoom from being integer division, which would be 0 for
                // any zoom above 1. Example: a 4000 x 3000 array at zoom 2 gives a box of 2000 x
                // 1500.
                float boxWidth = screenRect.width() * ((float) 1 / zoom);
                float boxHeight = screenRect.height() * ((float) 1 / zoom);

                int diffHorizontal = screenRect.width() - Math.round(boxWidth);
                int diffVertical = screenRect.height() - Math.round(boxHeight);

                // Half of each difference is trimmed from every side. In the 4000 x 3000, zoom 2
                // example, the differences are 2000 and 1500, which gives Rect(1000, 750, 3000,
                // 2250).
                newRect = new Rect(diffHorizontal/2, diffVertical/2,
                        screenRect.width() - diffHorizontal/2,
                        screenRect.height() - diffVertical/2);
            }
        } catch (Exception e) {
            // Any failure is only logged, and newRect stays null for the caller.
            Log.e("BVRUltimateTAG", "Error during camera init");
        }
        return newRect;
    }


    /**
     * Sets CONTROL_AF_MODE only when the camera lists mode among its CONTROL_AF_AVAILABLE_MODES.
     * Otherwise, or when the characteristics cannot be read, the builder keeps whatever AF mode it
     * already had.
     */
    @Override
    public void ChooseFocusMode(CaptureRequest.Builder previewRequest, int mode, String ID)
    {
        try
        {
            CameraManager Manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics Characteristics = Manager.getCameraCharacteristics(ID);

            int[] AvailableModes = Characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int availableMode : AvailableModes)
            {
                if (availableMode == mode)
                {
                    previewRequest.set(CaptureRequest.CONTROL_AF_MODE, mode);
                    // Returns at the first match, since the same mode needs to be set only once.
                    return;
                }
            }
        }
        catch (CameraAccessException e)
        {
            e.toString();
        }
    }


    /**
     * Turns the camera's CONTROL_AF_AVAILABLE_MODES ints into key and label items, in the order
     * the device reports them. Returns null if reading the characteristics or the modes throws.
     */
    public CameraAutofocusItem[] GetCamera2APISupportedAutoFocus(int CameraID, CameraManager Manager) {
        CameraAutofocusItem[] ItemArray;
        try {

            CameraCharacteristics Characteristics = Manager.getCameraCharacteristics(String.valueOf(CameraID));

            int[] AutofocusTypes = Characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            ArrayList<CameraAutofocusItem> Options = new ArrayList<CameraAutofocusItem>();

            Map<String, String> AutoFocusDictionary = new HashMap<String, String>();
            // The trailing numbers match the camera2 CONTROL_AF_MODE constants that the switch
            // below maps to each key.
            AutoFocusDictionary.put("continuous-video", new String("Continuous video")); // 3
            AutoFocusDictionary.put("continuous-picture", new String("Continuous picture")); // 4
            AutoFocusDictionary.put("edof", new String("Extended depth of field")); // 5
            AutoFocusDictionary.put("auto", new String("Auto")); // 1
            AutoFocusDictionary.put("noautofocus", new String("No Autofocus")); // 0
            AutoFocusDictionary.put("macro", new String("Macro")); // 2

            // When the camera reports one mode or none, the result is a single "noautofocus" item,
            // whichever mode that one entry is.
            if (AutofocusTypes.length > 1) {

                for (int i = 0; i < AutofocusTypes.length ; i++) {
                    // Cases 0 to 5 are CONTROL_AF_MODE OFF, AUTO, MACRO, CONTINUOUS_VIDEO,
                    // CONTINUOUS_PICTURE and EDOF.
                    switch (AutofocusTypes[i]) {
                        case 0:
                            Options.add(new CameraAutofocusItem("noautofocus", AutoFocusDictionary.get("noautofocus")));
                        break;
                        case 1:
                            Options.add(new CameraAutofocusItem("auto", AutoFocusDictionary.get("auto")));
                        break;
                        case 2:
                            Options.add(new CameraAutofocusItem("macro", AutoFocusDictionary.get("macro")));
                        break;
                        case 3:
                            Options.add(new CameraAutofocusItem("continuous-video", AutoFocusDictionary.get("continuous-video")));
                        break;
                        case 4:
                            Options.add(new CameraAutofocusItem("continuous-picture", AutoFocusDictionary.get("continuous-picture")));
                        break;
                        case 5:
                            Options.add(new CameraAutofocusItem("edof", AutoFocusDictionary.get("edof")));
                        break;
                        // Mode values outside 0 to 5 add no item, so the result can hold fewer
                        // entries than the device reported.
                        default:
                        break;
                    }
                }
            } else {
                Options.add(new CameraAutofocusItem("noautofocus", AutoFocusDictionary.get("noautofocus")));
            }

            ItemArray = Options.toArray(new CameraAutofocusItem[0]);
        } catch (Exception e) {
            Log.e("BVRUltimateTAG", "Camera2Helper::"+e.toString());
            ItemArray = null;
        }
        return ItemArray;
    }

    /**
     * Labels every camera id CameraManager reports. The first back-facing camera becomes "Main"
     * and the first front-facing one becomes "Selfie". Every other camera, including further back
     * or front ones, becomes "Wide or Other".
     */
    @Override
    public CameraItem [] GetCameraListFirstTime(){

        boolean HasMainCamera = false;
        boolean HasSelfieCamera = false;
        ArrayList<CameraItem> ItemArray = new ArrayList<CameraItem>();
        CameraManager Manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        try {
            for (String cameraId : Manager.getCameraIdList()) {
                // Get the CameraCharacteristics for a specific camera Id
                // LENS_FACING_BACK --> 1
                // LENS_FACING_FRONT --> 0
                // LENS_FACING_EXTERNAL --> 2

                CameraCharacteristics characteristics = Manager.getCameraCharacteristics(cameraId);

                // If camera is back facing and has not been found yet
                if (!HasMainCamera && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    // The flag makes sure only the first back-facing camera gets the "Main" label.
                    // Later back cameras fall through to the last branch.
                    ItemArray.add(new CameraItem(Integer.valueOf(cameraId), "Main"));
                    HasMainCamera = true;
                } else if (!HasSelfieCamera && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    ItemArray.add(new CameraItem(Integer.valueOf(cameraId), "Selfie"));
                    HasSelfieCamera = true;
                } else {
                    ItemArray.add(new CameraItem(Integer.valueOf(cameraId), "Wide or Other"));
                }
            }
        } catch (CameraAccessException e) {
            // If camera access fails part way, the cameras collected so far are still returned.
            e.printStackTrace();
        }

        return ItemArray.toArray(new CameraItem[0]);
    }

    /**
     * Builds the resolution list for one camera and commits it, serialized, under ListKey. The
     * first entry comes from QUALITY_HIGH, then come the standard tiers from 2160p down to QCIF
     * that the device has. A final "Highest Beta" entry (key 2001) uses the largest SurfaceTexture
     * output size. Example: if QUALITY_HIGH is 1920 x 1080, the list starts with the 1080p entry,
     * then adds 2160p if present, skips 1080p, and continues with 720p and below.
     */
    public final void PopulateCamera2APIParams(SharedPreferences.Editor SetEditor, String ListKey, CameraCharacteristics Characteristics, int CameraID)
    {

        Map<Integer, String> Qualities= new HashMap<Integer, String>();


        Qualities.put(CamcorderProfile.QUALITY_HIGH, new String("Highest"));
        Qualities.put(CamcorderProfile.QUALITY_2160P, new String("4K UHD(3840 x 2160)"));
        Qualities.put(CamcorderProfile.QUALITY_QVGA, new String("QVGA(320 x 240)"));
        Qualities.put(CamcorderProfile.QUALITY_1080P, new String("Full HD(1920 x 1080)"));
        Qualities.put(CamcorderProfile.QUALITY_720P, new String("HD(1280 x 720)"));
        Qualities.put(CamcorderProfile.QUALITY_480P, new String("480p(720 x 480)"));
        Qualities.put(CamcorderProfile.QUALITY_CIF, new String("cif(352 x 288)"));
        Qualities.put(CamcorderProfile.QUALITY_QCIF, new String("qcif(176 x 144)"));
        Qualities.put(2001, new String("Beta"));

        ArrayList<CameraQualityItem> Profiles = new ArrayList<CameraQualityItem>();


        boolean HasFull = false;
        boolean HasUHD = false;

        // Get the highest available
        if (CamcorderProfile.hasProfile(CameraID, CamcorderProfile.QUALITY_HIGH)) {
            CamcorderProfile Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_HIGH);
            // Add Full HD and UHD if needed

            if (Profile.videoFrameWidth == 3840 && Profile.videoFrameHeight == 2160)
            {

                // The 2160P profile is fetched again so the stored item carries that profile's own
                // frame and bitrate values.
                Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_2160P);
                Profiles.add(
                        new CameraQualityItem(
                                CamcorderProfile.QUALITY_2160P,
                                Qualities.get(CamcorderProfile.QUALITY_2160P),
                        Profile.videoFrameHeight,
                        Profile.videoFrameWidth,
                        Profile.videoFrameRate,
                        Profile.videoBitRate,
                        Profile.audioSampleRate,
                        Profile.audioBitRate,
                        "Preference_ResolutionList_Show_Class.ShowBasicProfiles "));

                // HasUHD and HasFull stop the same tier from being added a second time by the
                // checks below.
                HasUHD = true;
            }
            else if (Profile.videoFrameWidth == 1920 && Profile.videoFrameHeight == 1080)
            {

                Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_1080P);
                Profiles.add(
                new CameraQualityItem(CamcorderProfile.QUALITY_1080P, Qualities.get(CamcorderProfile.QUALITY_1080P), Profile.videoFrameHeight, Profile.videoFrameWidth, Profile.videoFrameRate, Profile.videoBitRate, Profile.audioSampleRate, Profile.audioBitRate, "Preference_ResolutionList_Show_Class.ShowBasicProfiles "));
                HasFull = true;

            }
            else
            {
                // When QUALITY_HIGH is neither 4K nor 1080p, its size goes into the label. A
                // matching lower tier, such as 720p, is still added later, so that size can appear
                // twice.
                Profiles.add(new CameraQualityItem(
                        CamcorderProfile.QUALITY_HIGH,
                        "Highest (" + Profile.videoFrameWidth + " x " +  Profile.videoFrameHeight + ")",
                        Profile.videoFrameHeight,
                        Profile.videoFrameWidth,
                        Profile.videoFrameRate,
                        Profile.videoBitRate,
                        Profile.audioSampleRate,
                        Profile.audioBitRate,
                        "Preference_ResolutionList_Show_Class.ShowBasicProfiles "
                ));

            }

        }

        if (!HasUHD)
        {
            if (CamcorderProfile.hasProfile(CameraID, CamcorderProfile.QUALITY_2160P)) {

                CamcorderProfile Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_2160P);
                Profiles.add(
                new CameraQualityItem(
                        CamcorderProfile.QUALITY_2160P, Qualities.get(CamcorderProfile.QUALITY_2160P),
                        Profile.videoFrameHeight,
                        Profile.videoFrameWidth,
                        Profile.videoFrameRate,
                        Profile.videoBitRate,
                        Profile.audioSampleRate,
                        Profile.audioBitRate,
                        "Preference_ResolutionList_Show_Class.ShowBasicProfiles ")
                );
            }
        }
        if (!HasFull)
        {
            if (CamcorderProfile.hasProfile(CameraID, CamcorderProfile.QUALITY_1080P)) {

                CamcorderProfile Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_1080P);
                Profiles.add(
                new CameraQualityItem(
                        CamcorderProfile.QUALITY_1080P,
                        Qualities.get(CamcorderProfile.QUALITY_1080P),
                        Profile.videoFrameHeight,
                        Profile.videoFrameWidth,
                        Profile.videoFrameRate,
                        Profile.videoBitRate,
                        Profile.audioSampleRate,
                        Profile.audioBitRate,
                        "Preference_ResolutionList_Show_Class.ShowBasicProfiles ")
                );
            }

        }

        // From 720p down, every tier the device has is always added, whatever the first entry was.
        if (CamcorderProfile.hasProfile(CameraID, CamcorderProfile.QUALITY_720P)) {

            CamcorderProfile Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_720P);

            Profiles.add(new CameraQualityItem
            (CamcorderProfile.QUALITY_720P,
            Qualities.get(CamcorderProfile.QUALITY_720P),
            Profile.videoFrameHeight,
            Profile.videoFrameWidth,
            Profile.videoFrameRate,
            Profile.videoBitRate,
            Profile.audioSampleRate,
            Profile.audioBitRate,
            "Preference_ResolutionList_Show_Class.ShowBasicProfiles ")
            );

        }
        if (CamcorderProfile.hasProfile(CameraID, CamcorderProfile.QUALITY_480P)) {
            CamcorderProfile Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_480P);
            Profiles.add(
            new CameraQualityItem(CamcorderProfile.QUALITY_480P,
                    Qualities.get(CamcorderProfile.QUALITY_480P),
                    Profile.videoFrameHeight,
                    Profile.videoFrameWidth,
                    Profile.videoFrameRate,
                    Profile.videoBitRate,
                    Profile.audioSampleRate,
                    Profile.audioBitRate,
                    "Preference_ResolutionList_Show_Class.ShowBasicProfiles "
            )
            );

        }
        if (CamcorderProfile.hasProfile(CameraID, CamcorderProfile.QUALITY_CIF)) {
            CamcorderProfile Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_CIF);
            Profiles.add(
            new CameraQualityItem(CamcorderProfile.QUALITY_CIF, Qualities.get(CamcorderProfile.QUALITY_CIF), Profile.videoFrameHeight, Profile.videoFrameWidth, Profile.videoFrameRate, Profile.videoBitRate, Profile.audioSampleRate, Profile.audioBitRate, "Preference_ResolutionList_Show_Class.ShowBasicProfiles ")
            );

        }

        if (CamcorderProfile.hasProfile(CameraID, CamcorderProfile.QUALITY_QCIF)) {

            CamcorderProfile Profile = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_QCIF);
            Profiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QCIF, Qualities.get(CamcorderProfile.QUALITY_QCIF), Profile.videoFrameHeight, Profile.videoFrameWidth, Profile.videoFrameRate, Profile.videoBitRate, Profile.audioSampleRate, Profile.audioBitRate, "Preference_ResolutionList_Show_Class.ShowBasicProfiles "));

        }


        // Requires a stream configuration map with at least one SurfaceTexture output size,
        // because sizes[0] is read without a check.
        StreamConfigurationMap map = Characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
        Size HighestBetaSize = sizes[0];

        // The beta entry has no profile of its own, so it borrows its frame rate and bitrates from
        // QUALITY_HIGH.
        CamcorderProfile BaseProfile  = CamcorderProfile.get(CameraID, CamcorderProfile.QUALITY_HIGH);

        // Keeps the size with the largest pixel area. Because the comparison is strictly greater,
        // the earlier size wins a tie. For example, 4032 x 3024 (12,192,768 pixels) beats 1920 x
        // 1080 (2,073,600 pixels).
        for (int i = 1; i < sizes.length; i++)
        {
            if ((sizes[i].getWidth() * sizes[i].getHeight()) > (HighestBetaSize.getWidth() * HighestBetaSize.getHeight()))
            {
                HighestBetaSize = sizes[i];
            }
        }

        Profiles.add(
        new CameraQualityItem(
                2001,
                "Highest Beta(" + HighestBetaSize.getWidth() + " x " + HighestBetaSize.getHeight() + ")",
                HighestBetaSize.getHeight(),
                HighestBetaSize.getWidth(),
                BaseProfile.videoFrameRate,
                BaseProfile.videoBitRate,
                BaseProfile.audioSampleRate,
                BaseProfile.audioBitRate,
                "Preference_ResolutionList_Show_Class.ShowLimitedBeta")
                );

        // Commits right away through the caller's editor, so the list is saved even before the
        // caller commits.
        SetEditor.putString(ListKey, ObjectSerializer.serialize(Profiles.toArray(new CameraQualityItem[0]))).commit();

    }





    /**
     * Uses the default preferences directly, so it also stores the list on a manager whose
     * ReloadCameraList has not run.
     */
    @Override
    public void ReloadAutofocusForCamera(String id) {
        try {
            CameraManager Manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            // The string id is parsed here and turned back into a string inside the lookup. A
            // non-numeric id lands in the catch below.
            CameraAutofocusItem[] ListAutofocus = GetCamera2APISupportedAutoFocus(Integer.valueOf(id), Manager);
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("CameraAutofocusListKey", ObjectSerializer.serialize(ListAutofocus)).commit();
        } catch (Exception e) {
            // Any failure is only logged, and the previously stored autofocus list stays
            // unchanged.
            Log.e("BVRUltimateTAG", "CameraqHelper::"+e.toString());
        }
    }

    @Override
    public void ReloadResolutionForCamera(String id) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        try {
            CameraManager Manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics Characteristics = Manager.getCameraCharacteristics(id);
            // PopulateCamera2APIParams commits the list itself. Any exception it throws is
            // swallowed by the two catches below.
            PopulateCamera2APIParams(editor, "ProfilesListKey", Characteristics, Integer.valueOf(id));
        }  catch (CameraAccessException e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        }

        // Commits the editor again. If population threw before storing the list, nothing is
        // staged, so the stored list stays as it was.
        editor.commit();
    }
}
