/*
 * Drives TrimmerActivity both from the video pager and on its own. The first test clicks trim on
 * the source page, captures the intent started for a result, moves the trimmer's start and end
 * bars, saves and waits for the activity to finish. It then measures both files with mp4parser and
 * hands the result back to the pager. The second test opens a file that cannot be read and checks
 * the error toast and that no output file appears.
 */
package com.selvitro.LongExposureVideoCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selvitro.LongExposureVideoCamera.SpaceProj.SpaceVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {

    /**
     * Returns the length of the longest track in seconds, so tracks of unequal length do not
     * shorten the result. Each duration is divided by its track's timescale, for example 90000
     * units at 30000 per second give 3.0 s. The cast to double keeps the fraction that long
     * division would drop.
     */
    private static double seconds(File file) throws Exception {
        double longest = 0;
        for (Track track : MovieCreator.build(file.getPath()).getTracks()) {
            longest = Math.max(longest, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        return longest;
    }

    @Test
    public void trimWritesAShorterMp4BesideTheSourceAndThePagerComesBackToTheSource() throws Exception {
        File source = Device.clip("KVR-clip.mp4");
        // This file's last argument of 0 places it ahead of the clip under newest first, which is
        // why the source is opened at position 1.
        File newer = Device.file(Device.MOVIES_NV, "KVR-newer.mp4", 10, 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SpaceVideoActivity.class).putExtra("position", 1);
        SpaceVideoActivity pager = Robolectric.buildActivity(SpaceVideoActivity.class, open).setup().get();
        Device.pageAt(pager, 1).findViewById(R.id.pagervideo_menu_trim).performClick();
        // The same intent is reused at receiveResult below, so the result reaches the pager under
        // the request it started.
        Intent trim = shadowOf(pager).getNextStartedActivityForResult().intent;

        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        // The bars are set to 2000 and 4000 and the cut must last 2.0 s, a span of 2000 ms, while
        // the source keeps its 4.0 s.
        trimmer.mVideoTrimmer.startBar.setProgress(2000);
        trimmer.mVideoTrimmer.endBar.setProgress(4000);
        trimmer.mVideoTrimmer.saveButton.performClick();
        // The dialog is up right after the click while the trim is still running, so the test
        // waits on isFinishing instead of asserting at once.
        assertTrue(trimmer.mProgressDialog.isShowing());
        Device.waitFor(trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());

        // Leaving out the source and the newer file, exactly one new file, the cut, must remain.
        File[] files = Device.MOVIES_NV.listFiles((dir, name) -> !name.equals(source.getName()) && !name.equals(newer.getName()));
        assertEquals(1, files.length);
        assertEquals(2.0, seconds(files[0]), 0.15);
        assertEquals(4.0, seconds(source), 0.15);

        shadowOf(pager).receiveResult(trim, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        ViewPager viewPager = pager.findViewById(R.id.view_pager);
        // Newest first: the cut, the newer file, then the source, which the pager shows again.
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(2, viewPager.getCurrentItem());
        assertEquals(source.getName(), pager.mFiles.get(2).FileName);
    }

    @Test
    public void aTrimThatFailsShowsTheErrorToast() throws Exception {
        Device.setUp();
        File broken = Device.file(Device.MOVIES_NV, "KVR-broken.mp4", 100, 1);
        Intent trim = new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", broken.getPath()).putExtra("POSITION", 0);
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        Device.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot read the video"));
        // MOVIES_NV still holds only the broken file, so a failed trim leaves no output behind.
        assertEquals(1, Device.MOVIES_NV.list().length);
    }
}
