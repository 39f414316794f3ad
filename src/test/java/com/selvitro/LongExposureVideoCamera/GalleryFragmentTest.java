/*
 * Robolectric tests of the video gallery screen, opened from the drawer after Device.startApp.
 * openGallery writes three clips to Movies/NV and one to NV, each with a set age. layOut measures
 * the grid so that cell can fetch view holders. The tests then drive taps, long presses, the
 * selection action mode with its confirm dialog, and a two-finger pinch sent straight to the
 * recycler view. They check the listed names, the files left on disk, the started intent and the
 * stored column count.
 */
package com.selvitro.LongExposureVideoCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selvitro.LongExposureVideoCamera.SpaceProj.SpaceVideoActivity;
import com.selvitro.LongExposureVideoCamera.zoomablerecycler.GridItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    /**
     * Set by openGallery; files keeps the four written files in writing order, not in the
     * gallery's order.
     */
    private MainActivity activity;
    private File[] files;

    private GalleryFragment openGallery() throws Exception {
        activity = Device.startApp();
        // The ages are 30, 20, 10 and 5 minutes, so KVR-old in NV is the newest file, yet the
        // gallery is expected to list it last, after all of Movies/NV.
        files = new File[]{
                Device.file(Device.MOVIES_NV, "KVR-one.mp4", 10, 30),
                Device.file(Device.MOVIES_NV, "KVR-two.mp4", 10, 20),
                Device.file(Device.MOVIES_NV, "KVR-three.mp4", 10, 10),
                Device.file(Device.NV, "KVR-old.mp4", 10, 5)};
        Device.choose(activity, R.id.nav_video_gallery);
        return layOut((GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Without a measured and laid-out grid no view holders exist and cell returns null; the tests
     * call this again after a delete changes the list.
     */
    private static GalleryFragment layOut(GalleryFragment gallery) {
        gallery.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        gallery.recyclerView.layout(0, 0, 1000, 3000);
        return gallery;
    }

    private static GridItemViewHolder cell(GalleryFragment gallery, int position) {
        return (GridItemViewHolder) gallery.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static List<String> names(GalleryFragment gallery) {
        List<String> names = new ArrayList<>();
        for (SquareViewItem item : gallery.mFiles) {
            names.add(item.FileName);
        }
        return names;
    }

    @Test
    public void gridListsMoviesNvThenNvNewestFirstAndATapOpensThePager() throws Exception {
        GalleryFragment gallery = openGallery();
        // The expected title is the menu_image_gallery string, although the item chosen is
        // nav_video_gallery.
        assertEquals(activity.getString(R.string.menu_image_gallery), activity.getTitle().toString());
        assertEquals(List.of("KVR-three.mp4", "KVR-two.mp4", "KVR-one.mp4", "KVR-old.mp4"), names(gallery));
        // The cell shows the name without its "KVR-" prefix and ".mp4" ending.
        assertEquals("three", cell(gallery, 0).txt_name.getText().toString());

        // Position 1 is KVR-two.mp4, which is files[1], so the started intent carries position 1,
        // that file's absolute path and all four names.
        cell(gallery, 1).Album.performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SpaceVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(files[1].getAbsolutePath(), intent.getStringExtra("FileName"));
        assertEquals(4, intent.getStringArrayExtra("FilesName").length);
    }

    @Test
    public void selectionModeDeletesExactlyTheSelectedFilesAndSelectAllMarksEveryItem() throws Exception {
        GalleryFragment gallery = openGallery();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The long press on cell 0 starts selection with KVR-three; the tap on cell 2 adds
        // KVR-one, so the action mode title shows a count of 2.
        cell(gallery, 0).Album.performLongClick();
        cell(gallery, 2).Album.performClick();
        assertEquals("2", gallery.actionMode.getTitle().toString());
        gallery.actionModeCallback.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(files[2].exists());
        assertFalse(files[0].exists());
        assertTrue(files[1].exists() && files[3].exists());
        // Lays the grid out again, because the list shrank and the earlier holders no longer match
        // it.
        layOut(gallery);
        assertEquals(List.of("KVR-two.mp4", "KVR-old.mp4"), names(gallery));

        cell(gallery, 0).Album.performLongClick();
        // Select all marks both remaining items, and the title follows the count.
        gallery.actionModeCallback.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.gallerymenu_selectall));
        assertEquals(2, gallery.mAdapter.getSelectedItemCount());
        assertEquals("2", gallery.actionMode.getTitle().toString());
    }

    /**
     * Builds one event with a finger pointer for each x, with ids from 0 upward and every pointer
     * at y 500. The two 1 values after the meta and button states are the x and y precision.
     */
    private static MotionEvent touch(long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchingGivesMoreColumnsHidesNamesAndKeepsTheCount() throws Exception {
        GalleryFragment gallery = openGallery();
        // Pointer-down and pointer-up for the second finger carry pointer index 1 in the action's
        // index bits.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        gallery.recyclerView.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100));
        gallery.recyclerView.dispatchTouchEvent(touch(10, pointerDown, 100, 1000));
        // Each step moves the fingers 60 px closer together: they start at 100 and 1000, 900
        // apart, and end at 400 and 700, 300 apart, after five steps.
        for (int step = 1; step <= 5; step++) {
            gallery.recyclerView.dispatchTouchEvent(touch(10 + 10 * step, MotionEvent.ACTION_MOVE, 100 + 60 * step, 1000 - 60 * step));
        }
        assertTrue(gallery.recyclerView.mIsScaling);
        gallery.recyclerView.dispatchTouchEvent(touch(100, pointerUp, 400, 700));
        gallery.recyclerView.dispatchTouchEvent(touch(110, MotionEvent.ACTION_UP, 400));
        // The scale ends once the second finger lifts and the first one comes up.
        assertFalse(gallery.recyclerView.mIsScaling);
        // The pinch leaves 3 columns, and the same count is stored under GridVideoSpanCount.
        assertEquals(3, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("GridVideoSpanCount", 0));
        layOut(gallery);
        // At 3 columns the name label is hidden.
        assertEquals(View.INVISIBLE, cell(gallery, 0).txt_name.getVisibility());

        // Leaving for the camera screen and coming back builds a new gallery fragment, which reads
        // the stored count of 3 back.
        Device.choose(activity, R.id.nav_camera);
        Device.choose(activity, R.id.nav_video_gallery);
        gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(3, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
    }
}
