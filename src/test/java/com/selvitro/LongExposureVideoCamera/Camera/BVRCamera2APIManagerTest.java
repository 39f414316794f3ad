/*
 * Robolectric tests of BVRCamera2APIManager and ObjectSerializer against fake cameras registered
 * with the shadow CameraManager. addCamera builds each camera with a back lens, the given
 * autofocus modes and output sizes, and a 4000x3000 active array. The tests then check the
 * autofocus list, the resolution list written to shared preferences, the zoom crop and serializer
 * round trips.
 */
package com.selvitro.LongExposureVideoCamera.Camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.preference.PreferenceManager;
import android.util.Size;

import com.selvitro.LongExposureVideoCamera.utils.ObjectSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class BVRCamera2APIManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BVRCamera2APIManager manager = new BVRCamera2APIManager(context);

    /**
     * Also returns the characteristics, for the tests that pass them straight to the manager.
     */
    private CameraCharacteristics addCamera(String id, int[] afModes, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, afModes);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf(context.getSystemService(CameraManager.class)).addCamera(id, characteristics);
        return characteristics;
    }

    /**
     * Reduces the returned items to their Key strings so whole arrays can be compared.
     */
    private String[] autofocusKeys(int cameraId) {
        CameraAutofocusItem[] items = manager.GetCamera2APISupportedAutoFocus(cameraId, context.getSystemService(CameraManager.class));
        String[] keys = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            keys[i] = items[i].Key;
        }
        return keys;
    }

    @Test
    public void autofocusListHasOnlyNoAutofocusForOneModeOrNoneAndSkipsUnknownModes() {
        addCamera("0", new int[]{3});
        addCamera("1", new int[]{});
        // Mode 9 yields no entry, so camera 2 keeps only "auto" and "macro", in the order given.
        addCamera("2", new int[]{1, 9, 2});
        // One mode (camera 0) and no mode (camera 1) both give only "noautofocus".
        assertArrayEquals(new String[]{"noautofocus"}, autofocusKeys(0));
        assertArrayEquals(new String[]{"noautofocus"}, autofocusKeys(1));
        assertArrayEquals(new String[]{"auto", "macro"}, autofocusKeys(2));
    }

    @Test
    public void resolutionListPutsTheBestProfileFirstWithoutRepeatsAndEndsWithTheLargestArea() {
        CameraCharacteristics characteristics = addCamera("0", new int[]{0}, new Size(4000, 1000), new Size(3000, 3000), new Size(3840, 2160));
        // QUALITY_HIGH and QUALITY_2160P share 3840x2160, and the expected list holds that size
        // once, as 2160P.
        int[][] profiles = {{CamcorderProfile.QUALITY_HIGH, 3840, 2160}, {CamcorderProfile.QUALITY_2160P, 3840, 2160},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080}, {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_CIF, 352, 288}};
        for (int[] p : profiles) {
            // Each profile is registered for camera 0 with the width and height from its row of
            // the table.
            ShadowCamcorderProfile.addProfile(0, p[0], ShadowCamcorderProfile.createProfile(0, p[0], 2, 2, 1000000, 30, p[1], p[2], 3, 96000, 48000, 2));
        }
        // The list is stored serialized under "list", so reading it back also checks the stored
        // form.
        manager.PopulateCamera2APIParams(PreferenceManager.getDefaultSharedPreferences(context).edit(), "list", characteristics, 0);
        CameraQualityItem[] items = (CameraQualityItem[]) ObjectSerializer.deserialize(PreferenceManager.getDefaultSharedPreferences(context).getString("list", ""));
        int[] keys = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            keys[i] = items[i].Key;
        }
        // The final key, 2001, is the largest-area entry. 3000x3000 has 9,000,000 pixels against
        // 8,294,400 for 3840x2160 and 4,000,000 for 4000x1000, even though 4000 is the widest.
        assertArrayEquals(new int[]{CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_CIF, 2001}, keys);
        assertEquals("Highest Beta(3000 x 3000)", items[4].Description);
        assertEquals(3000, items[4].Width);
    }

    @Test
    public void zoomRectCropsTheCentreOfTheActiveArray() {
        CameraCharacteristics characteristics = addCamera("0", new int[]{0});
        // Zoom 2 halves each side of 4000x3000 to 2000x1500 and centres it. Left is (4000-2000)/2
        // = 1000 and top is (3000-1500)/2 = 750, which gives (1000, 750, 3000, 2250); zoom 1
        // returns the whole array.
        assertEquals(new Rect(1000, 750, 3000, 2250), BVRCamera2APIManager.getZoomRect(2, characteristics));
        assertEquals(new Rect(0, 0, 4000, 3000), BVRCamera2APIManager.getZoomRect(1, characteristics));
        // Characteristics without an active array size give null.
        assertNull(BVRCamera2APIManager.getZoomRect(2, ShadowCameraCharacteristics.newCameraCharacteristics()));
    }

    @Test
    public void serializerRoundTripsAndAnswersNullOnBadInput() {
        CameraItem[] cameras = {new CameraItem(0, "Main"), new CameraItem(1, "Selfie")};
        CameraItem[] back = (CameraItem[]) ObjectSerializer.deserialize(ObjectSerializer.serialize(cameras));
        assertEquals("Selfie", back[1].Description);
        assertEquals(1, back[1].Key);
        // An empty string and malformed text both deserialize to null instead of throwing.
        assertNull(ObjectSerializer.deserialize(""));
        assertNull(ObjectSerializer.deserialize("abc"));
        assertNull(ObjectSerializer.deserialize("zzzz"));
    }
}
