package com.selvitro.LongExposureVideoCamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the launcher and the tests: grants the permissions the app asks
 * for, gives the camera manager a back and a front camera with camcorder profiles, and makes the
 * external storage folders.
 */
public final class Device {
    /** The folders of this test's external storage, set by setUp. */
    public static File NV;
    public static File MOVIES_NV;

    public static void setUp() throws CameraAccessException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivity.REQUIRED_SDK_PERMISSIONS);
        ConfigurationInfo openGlEs2 = new ConfigurationInfo();
        openGlEs2.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(openGlEs2);
        NV = new File(Environment.getExternalStorageDirectory(), "NV");
        MOVIES_NV = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/NV");
        NV.mkdirs();
        MOVIES_NV.mkdirs();
        // FileProvider keeps the roots it resolved in a static map, so a map from an earlier
        // test would point at that test's storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        if (cameraManager.getCameraIdList().length > 0) {
            return;
        }
        shadowOf(cameraManager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK,
                new int[]{0, 1, 3, 4}, new Size(1920, 1080), new Size(4032, 3024)));
        shadowOf(cameraManager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT,
                new int[]{0}, new Size(1280, 720), new Size(1920, 1080)));
        legacyCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        legacyCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        profile(0, CamcorderProfile.QUALITY_HIGH, 1920, 1080);
        profile(0, CamcorderProfile.QUALITY_1080P, 1920, 1080);
        profile(0, CamcorderProfile.QUALITY_720P, 1280, 720);
        profile(0, CamcorderProfile.QUALITY_480P, 720, 480);
        profile(1, CamcorderProfile.QUALITY_HIGH, 1280, 720);
        profile(1, CamcorderProfile.QUALITY_720P, 1280, 720);
        profile(1, CamcorderProfile.QUALITY_QCIF, 176, 144);
    }

    /** Sets the device up, starts the app and lets its first answers arrive. */
    public static MainActivity startApp() throws CameraAccessException {
        setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a drawer item as the user would. */
    public static void choose(MainActivity activity, int itemId) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        idle();
    }

    /** Builds the pager's page at the position, as the pager does when it shows it. */
    public static android.view.View pageAt(android.app.Activity activity, int position) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.getAdapter().instantiateItem(pager, position);
        return pager.getChildAt(pager.getChildCount() - 1);
    }

    /** Answers the dialog on screen with the given button. */
    /** Installs another app that takes ACTION_SEND shares of the given MIME type, e.g. "image/*". */
    public static void shareTarget(String mimeType) throws Exception {
        android.content.ComponentName sharer = new android.content.ComponentName("other.app", "other.app.Share");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_SEND);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        android.content.pm.PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).addActivityIfNotPresent(sharer);
        shadowOf(packageManager).addIntentFilterForActivity(sharer, filter);
    }

    public static void answer(int button) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Writes a file of the given size, last modified the given number of minutes ago. */
    public static File file(File folder, String name, int bytes, int minutesAgo) throws java.io.IOException {
        File file = new File(folder, name);
        java.nio.file.Files.write(file.toPath(), new byte[bytes]);
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }

    /** Copies the test clip (4 s, a key frame each second) into Movies/NV. */
    public static File clip(String name) throws Exception {
        setUp();
        File file = new File(MOVIES_NV, name);
        try (InputStream in = Device.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(in, file.toPath());
        }
        file.setLastModified(System.currentTimeMillis() - 60000);
        return file;
    }

    /** Lets work on other threads finish, with the main looper running. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static CameraCharacteristics camera(int facing, int[] afModes, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, afModes);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return characteristics;
    }

    private static void legacyCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void profile(int camera, int quality, int width, int height) {
        ShadowCamcorderProfile.addProfile(camera, quality, ShadowCamcorderProfile.createProfile(
                0, quality, 2, 2, 10000000, 30, width, height, 3, 96000, 48000, 2));
    }
}
