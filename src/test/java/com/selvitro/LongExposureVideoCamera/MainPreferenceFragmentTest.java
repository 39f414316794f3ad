/*
 * Robolectric tests of the settings screen, whose lists come from the two cameras and the
 * camcorder profiles that Device.setUp registers. Each opening goes through the drawer. The tests
 * read each ListPreference's entries, chosen value and summary, and they switch cameras by setting
 * listprefCamera's value.
 */
package com.selvitro.LongExposureVideoCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPreferenceFragmentTest {

    private static MainPreferenceFragment openSettings(MainActivity activity) {
        Device.choose(activity, R.id.nav_settings);
        return (MainPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListPreference list(MainPreferenceFragment settings, String key) {
        // findPreference is generic, so its result is returned as a ListPreference without a cast.
        return settings.findPreference(key);
    }

    @Test
    public void firstOpeningListsTheCamerasAndCameraZerosResolutionsAndAutofocus() throws Exception {
        MainActivity activity = Device.startApp();
        MainPreferenceFragment settings = openSettings(activity);
        assertEquals(activity.getString(R.string.menu_settings), activity.getTitle().toString());
        // Camera 0 faces back and camera 1 faces front, and they are shown as Main and Selfie.
        assertArrayEquals(new CharSequence[]{"Main", "Selfie"}, list(settings, "listprefCamera").getEntries());
        // Camera 0's three sized profiles give the first entries. Its QUALITY_HIGH profile, also
        // 1920 x 1080, gets no entry of its own, and the last entry is the largest output size,
        // 4032 x 3024.
        assertArrayEquals(new CharSequence[]{"Full HD(1920 x 1080)", "HD(1280 x 720)", "480p(720 x 480)", "Highest Beta(4032 x 3024)"},
                list(settings, "listprefResolutions").getEntries());
        assertEquals("HD(1280 x 720)", list(settings, "listprefResolutions").getSummary());
        // There is one entry for each of camera 0's autofocus modes, which are 0, 1, 3 and 4.
        assertArrayEquals(new CharSequence[]{"No Autofocus", "Auto", "Continuous video", "Continuous picture"},
                list(settings, "listprefAutoFocusMode").getEntries());
        assertEquals("Continuous video", list(settings, "listprefAutoFocusMode").getSummary());
        // The stored value 5 is CamcorderProfile.QUALITY_720P, which matches the HD summary.
        assertEquals("5", settings.mSharedPreferences.getString("SelectedProfile1", ""));
    }

    @Test
    public void switchingCameraOnASecondOpeningShowsItsOwnListsAndRestoresItsChoice() throws Exception {
        MainActivity activity = Device.startApp();
        openSettings(activity);
        // The first opening is left for the camera screen, so the checks below run on a second
        // opening.
        Device.choose(activity, R.id.nav_camera);
        MainPreferenceFragment settings = openSettings(activity);

        list(settings, "listprefCamera").setValue("1");
        // Camera 1 sets the orientation to 90, while camera 0 gives 270.
        assertEquals("90", list(settings, "listprefOrientation").getValue());
        assertArrayEquals(new CharSequence[]{"Highest (1280 x 720)", "HD(1280 x 720)", "qcif(176 x 144)", "Highest Beta(1920 x 1080)"},
                list(settings, "listprefResolutions").getEntries());
        // Camera 1 has only autofocus mode 0.
        assertArrayEquals(new CharSequence[]{"No Autofocus"}, list(settings, "listprefAutoFocusMode").getEntries());
        // Value 1 is QUALITY_HIGH, whose profile for camera 1 is 1280 x 720.
        list(settings, "listprefResolutions").setValue("1");

        list(settings, "listprefCamera").setValue("0");
        assertEquals("270", list(settings, "listprefOrientation").getValue());
        // Each camera keeps its own resolution: camera 0 is back at 5, and camera 1's choice of 1
        // comes back when it is selected again.
        assertEquals("5", list(settings, "listprefResolutions").getValue());
        list(settings, "listprefCamera").setValue("1");
        assertEquals("1", list(settings, "listprefResolutions").getValue());
        assertEquals("Highest (1280 x 720)", list(settings, "listprefResolutions").getSummary());
    }
}
