/*
 * Robolectric tests of MainActivity's start-up: the screen it opens on, and what it does when a
 * permission is refused. Each test prepares the device through Device, which grants
 * REQUIRED_SDK_PERMISSIONS, and then denies one permission where the test needs it.
 */
package com.selvitro.LongExposureVideoCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheCameraScreen() throws Exception {
        MainActivity activity = Device.startApp();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CameraFragment);
        assertEquals(activity.getString(R.string.menu_camera), activity.getTitle().toString());
    }

    @Test
    public void deniedPermissionToastsAndFinishes() throws Exception {
        Device.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission answer is fed in directly: request code 1 and one camera result of -1,
        // the value of PERMISSION_DENIED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not granted"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsWithoutTheWritePermissionThatRecentAndroidNeverGrants() throws Exception {
        Device.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No permission request is made at all, so a refused write permission on its own neither
        // prompts the user nor ends the activity.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }
}
