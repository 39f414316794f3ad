package com.selvitro.LongExposureVideoCamera;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android would, in Robolectric, and prints what the screen shows. Run by
 * name: mvn -q test -Dtest=Launcher (the test command does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Device.startApp();
        System.out.println("Title: " + activity.getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("Drawer item: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("Screen: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
    }
}
