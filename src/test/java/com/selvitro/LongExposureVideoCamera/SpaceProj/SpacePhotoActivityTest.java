/*
 * Exercises the photo pager over three seeded jpg files. open() clears the fixture through
 * Device.setUp, writes the files into Device.NV and starts SpacePhotoActivity at the given
 * "position" extra. Each test then finds a page with Device.pageAt, clicks its menu buttons and
 * answers any dialog with Device.answer before checking views, the started intent, the latest
 * toast or the files on disk. The last test checks how the tree URI saved under "UriDir" becomes
 * the activity's DIRECTORY, including a storage list that holds a null entry.
 */
package com.selvitro.LongExposureVideoCamera.SpaceProj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selvitro.LongExposureVideoCamera.Device;
import com.selvitro.LongExposureVideoCamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpacePhotoActivityTest {
    /**
     * Kept so the delete test can check the files themselves; photos[0] is a.jpg, which the pager
     * shows last.
     */
    private File[] photos;

    private SpacePhotoActivity open(int position) throws Exception {
        Device.setUp();
        // All three files are 10 bytes and differ only in the last argument (30, 20, 10). The
        // pager is expected to order them c, b, a, so pager index i holds photos[2 - i].
        photos = new File[]{Device.file(Device.NV, "a.jpg", 10, 30), Device.file(Device.NV, "b.jpg", 10, 20), Device.file(Device.NV, "c.jpg", 10, 10)};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpacePhotoActivity.class).putExtra("position", position);
        SpacePhotoActivity activity = Robolectric.buildActivity(SpacePhotoActivity.class, intent).setup().get();
        Device.idle();
        return activity;
    }

    @Test
    public void pagesThroughTheJpgsNewestFirstAndInfoTogglesTheDetails() throws Exception {
        // The flag is written true before the activity opens. The read below uses true as its
        // default, so it passes only if the activity stored false, not if it merely removed the
        // key.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("checkBoxSaveOnExternal", true).commit();
        SpacePhotoActivity activity = open(1);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("checkBoxSaveOnExternal", true));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The "position" extra of 1 becomes the pager's current item.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("c.jpg", activity.mFiles.get(0).FileName);

        // Page 1 is b.jpg under the c, b, a order, which is why txtname must end with that name.
        View page = Device.pageAt(activity, 1);
        page.findViewById(R.id.pagervideo_menu_info).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layouttext).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.txtname)).getText().toString().endsWith("b.jpg"));
        assertTrue(((TextView) page.findViewById(R.id.txtsize)).getText().toString().endsWith("0 MB"));
        // A second click on info hides the details again, as INVISIBLE rather than GONE.
        page.findViewById(R.id.pagervideo_menu_info).performClick();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layouttext).getVisibility());
    }

    @Test
    public void shareSendsAContentUriOfThePhotoAsJpeg() throws Exception {
        // Position 0 is the newest file, c.jpg, so the shared URI's path must end with that name.
        SpacePhotoActivity activity = open(0);
        Device.shareTarget("image/*");
        Device.pageAt(activity, 0).findViewById(R.id.pagervideo_menu_share).performClick();
        // The share click's started intent is read directly, so its type and data are checked
        // rather than any chooser wrapped around them.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/jpeg", sent.getType());
        assertTrue(sent.getData().getPath().endsWith("c.jpg"));
    }

    @Test
    public void deleteAsksRemovesTheFileAndReopensOneItemEarlier() throws Exception {
        // Position 2 shows a.jpg, which is photos[0], the file the existence checks below look at.
        SpacePhotoActivity activity = open(2);
        Device.pageAt(activity, 2).findViewById(R.id.pagervideo_menu_delete).performClick();
        Device.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.deletion_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(photos[0].exists());

        Device.pageAt(activity, 2).findViewById(R.id.pagervideo_menu_delete).performClick();
        // Confirming removes a.jpg. The pager then holds two items, and its current item moves
        // from 2 to 1, the item before the deleted one.
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(photos[0].exists());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // b.jpg is removed outside the activity, so deleting c.jpg at page 0 leaves no photo, and
        // the activity is expected to finish.
        photos[1].delete();
        Device.pageAt(activity, 0).findViewById(R.id.pagervideo_menu_delete).performClick();
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void treeUriIdsMapToTheirFolders() throws Exception {
        Device.setUp();
        // Each case pairs a tree document id with the folder expected in DIRECTORY.
        // "primary:DCIM/NV" maps under external storage, "primary" on its own maps to that root
        // with a trailing slash, and a "raw:" id carries an absolute path that is used as it
        // stands.
        String[][] cases = {
                {"primary:DCIM/NV", Environment.getExternalStorageDirectory() + "/DCIM/NV"},
                {"primary", Environment.getExternalStorageDirectory() + "/"},
                {"raw:/storage/emulated/0/NV", "/storage/emulated/0/NV"}};
        for (String[] c : cases) {
            // Both keys are written on every pass, so each activity is created with the flag on
            // and that case's tree URI.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("checkBoxSaveOnExternal", true)
                    .putString("UriDir", DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", c[0]).toString()).commit();
            // Only create() runs, so DIRECTORY is checked as onCreate leaves it.
            SpacePhotoActivity activity = Robolectric.buildActivity(SpacePhotoActivity.class).create().get();
            // The tree id is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], activity.DIRECTORY);
        }

        // An unavailable card is listed as null; the next card is still found.
        File card = new File(Environment.getStorageDirectory(), "ABCD-EF01");
        // Only UriDir changes here; checkBoxSaveOnExternal keeps the value the last loop pass
        // wrote.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("UriDir", DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "ABCD-EF01:DCIM").toString()).commit();
        ActivityController<SpacePhotoActivity> controller = Robolectric.buildActivity(SpacePhotoActivity.class);
        SpacePhotoActivity activity = controller.get();
        // mContext must be replaced after get() and before create(), so that onCreate queries the
        // wrapped context. Its list holds the app's own dir, then null, then a dir under the card.
        // The activity must skip the null and reach card/DCIM for the id "ABCD-EF01:DCIM".
        activity.mContext = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{getExternalFilesDir(type), null, new File(card, "Android/data/" + getPackageName() + "/files")};
            }
        };
        controller.create();
        assertEquals(card.getPath() + "/DCIM", activity.DIRECTORY);
    }
}
