/*
 * Exercises the video pager over two seeded mp4 files in Device.MOVIES_NV. open() passes the
 * tapped file's path and its position, then starts SpaceVideoActivity. Media details come from
 * Robolectric's ShadowMediaMetadataRetriever and ShadowMediaExtractor, which answer only for a
 * DataSource that matches the one the activity opens. So the tests register values under the
 * file's URI and under its path before clicking info, then read the page's text views. Other tests
 * follow the share intent, a run of deletions ending in finish, and the single Picasso instance
 * built for a Huawei device.
 */
package com.selvitro.LongExposureVideoCamera.SpaceProj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpaceVideoActivityTest {
    private File newer;
    private File older;

    /**
     * Position 0 goes with the newer file, whose last argument is 10 against 20, and position 1
     * with the older file. This matches the newest-first order that the page checks rely on.
     */
    private SpaceVideoActivity open(int position) throws Exception {
        Device.setUp();
        older = Device.file(Device.MOVIES_NV, "KVR-older.mp4", 2048000, 20);
        newer = Device.file(Device.MOVIES_NV, "KVR-newer.mp4", 10, 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceVideoActivity.class)
                .putExtra("FileName", position == 0 ? newer.getPath() : older.getPath()).putExtra("position", position);
        ActivityController<SpaceVideoActivity> controller = Robolectric.buildActivity(SpaceVideoActivity.class, intent).setup();
        Device.idle();
        return controller.get();
    }

    /**
     * Reads the text of the TextView with the given id on a pager page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheTappedFileAndInfoShowsAndHidesItsDetails() throws Exception {
        SpaceVideoActivity activity = open(1);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The values are registered after the activity opened but before the info click, which
        // shows the details are read when info is clicked, not when the page is built.
        Uri uri = Uri.fromFile(older);
        DataSource source = DataSource.toDataSource(activity, uri);
        // 3723500 ms is 3723.5 s, which is 1 h 2 min 3.5 s; the page must show "01:02:03", so the
        // half second is dropped.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3723500");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The location string holds the signed latitude followed by the signed longitude and a
        // trailing slash. The page must split it into "Lat:-22.9068 Long:-043.1729", keeping the
        // longitude's leading zero and dropping the slash.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_LOCATION, "-22.9068-043.1729/");
        // The frame rate is given only on the extractor's track format; KEY_FRAME_RATE 30 must
        // come out as "Frame Rate:30 FPS".
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // The extractor is keyed by the plain path, unlike the retriever's file URI, and gets an
        // empty sample array because only the track format is read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(older.getPath()), format, new byte[0]);

        View page = Device.pageAt(activity, 1);
        page.findViewById(R.id.pagervideo_menu_info).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layouttext).getVisibility());
        assertTrue(text(page, R.id.txtname).endsWith("KVR-older.mp4"));
        assertTrue(text(page, R.id.txtsize).endsWith("2 MB"));
        assertTrue(text(page, R.id.txtduration).endsWith("01:02:03"));
        // Width and height from the retriever are shown joined by " X ".
        assertTrue(text(page, R.id.txtdimention).endsWith("1280 X 720"));
        assertEquals("Frame Rate:30 FPS", text(page, R.id.txtframerate));
        assertEquals("Lat:-22.9068 Long:-043.1729", text(page, R.id.txtlocation));
        page.findViewById(R.id.pagervideo_menu_info).performClick();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layouttext).getVisibility());

        // Edit starts another activity and passes the same location text that the details showed
        // as its "LOCATION" extra.
        page.findViewById(R.id.pagervideo_menu_edit).performClick();
        assertEquals("Lat:-22.9068 Long:-043.1729", shadowOf(activity).getNextStartedActivity().getStringExtra("LOCATION"));
    }

    @Test
    public void shareAndViewSendAContentUriOfTheFileAsVideo() throws Exception {
        SpaceVideoActivity activity = open(0);
        Device.shareTarget("video/*");
        View page = Device.pageAt(activity, 0);
        page.findViewById(R.id.pagervideo_menu_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
        // The file goes out as a content URI under the app's provider authority rather than a file
        // URI, and its path still ends with the file name.
        assertEquals("content", sent.getData().getScheme());
        assertEquals("com.selvitro.LongExposureVideoCamera.provider", sent.getData().getAuthority());
        assertTrue(sent.getData().getPath().endsWith("KVR-newer.mp4"));
    }

    @Test
    public void deleteAsksThenRemovesTheFileCancelKeepsItAndTheLastDeletionCloses() throws Exception {
        SpaceVideoActivity activity = open(0);
        Device.pageAt(activity, 0).findViewById(R.id.pagervideo_menu_delete).performClick();
        Device.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(activity.getString(R.string.deletion_canceled), ShadowToast.getTextOfLatestToast());

        Device.pageAt(activity, 0).findViewById(R.id.pagervideo_menu_delete).performClick();
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("deleted"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());

        // A file removed by another app before the confirm is reported, not announced as deleted.
        Device.pageAt(activity, 0).findViewById(R.id.pagervideo_menu_delete).performClick();
        // The file is removed after the dialog opens but before the confirm, so the existence
        // check must happen at confirm time and report error_deletion_file.
        older.delete();
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_deletion_file), ShadowToast.getTextOfLatestToast());
        // The older file is written again so the final confirm has something to delete. Removing
        // the last file must finish the activity.
        Device.file(Device.MOVIES_NV, "KVR-older.mp4", 2048000, 20);

        Device.pageAt(activity, 0).findViewById(R.id.pagervideo_menu_delete).performClick();
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(older.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onAHuaweiDeviceThumbnailsComeFromOnePicassoWithTheVideoHandler() throws Exception {
        // Changes the reported manufacturer before open() so the adapter takes its Huawei path.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        SpaceVideoActivity activity = open(0);
        Device.pageAt(activity, 0);
        // The first page leaves picassoInstance set, and showing page 1 must keep the same object
        // rather than build a new one per page.
        assertNotNull(activity.adapter.picassoInstance);
        Object first = activity.adapter.picassoInstance;
        Device.pageAt(activity, 1);
        assertSame(first, activity.adapter.picassoInstance);
    }
}
