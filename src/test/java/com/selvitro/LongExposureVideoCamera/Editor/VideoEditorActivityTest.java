/*
 * Robolectric tests of VideoEditorActivity, run against a clip that Device.clip copies into
 * Movies/NV. Each test opens the editor through open, which registers MediaProvider under the
 * media store authority. When the editor saves a result, its inserts, writes, updates and deletes
 * land in MediaProvider's static maps, and the assertions read them there. choose taps a filter
 * row of the laid-out recycler view. Device.waitFor lets the background render run while the main
 * looper keeps going.
 */
package com.selvitro.LongExposureVideoCamera.Editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.selvitro.LongExposureVideoCamera.Device;
import com.selvitro.LongExposureVideoCamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {

    /** The media store's part: rows are files under external storage, published when not pending. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the tests can read them without a handle on the provider instance. One maps
         * each row Uri to its file, the other to its last IS_PENDING value, which is 0 after a
         * publish in the apply test.
         */
        static final Map<Uri, File> rows = new HashMap<>();
        static final Map<Uri, Integer> pending = new HashMap<>();

        /**
         * Robolectric calls onCreate when open registers a fresh provider, so both maps start
         * empty for every editor opened, including the second one in the apply test.
         */
        @Override
        public boolean onCreate() {
            rows.clear();
            pending.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row's file is external storage + RELATIVE_PATH + "/" + DISPLAY_NAME; for example
            // "Movies/NV" and "KVR-x.mp4" give <storage>/Movies/NV/KVR-x.mp4, whose parent the
            // apply test compares with Device.MOVIES_NV.
            File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.Video.VideoColumns.RELATIVE_PATH)
                    + "/" + values.getAsString(MediaStore.Video.VideoColumns.DISPLAY_NAME));
            // Ids count up from the current row count, so the first insert into an empty map gets
            // id 1.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, file);
            // getAsInteger gives null here if the values carry no IS_PENDING key.
            pending.put(row, values.getAsInteger(MediaStore.Video.VideoColumns.IS_PENDING));
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = rows.get(uri);
            // Creates the folder chain first, so the open does not fail when the row's folder does
            // not exist yet.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Only IS_PENDING is kept; any other value is dropped, and 1 row is always reported as
            // changed.
            pending.put(uri, values.getAsInteger(MediaStore.Video.VideoColumns.IS_PENDING));
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            File file = rows.remove(uri);
            pending.remove(uri);
            // Returns 1 only when the row existed and its file was removed; a second delete of the
            // same Uri finds no row and returns 0.
            return file != null && file.delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Opens the editor on the given file, passing its path, its file Uri and its name under the
     * sqItem.* extra keys.
     */
    private static VideoEditorActivity open(File input) {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                .putExtra("sqItem.AbsolutePath", input.getPath()).putExtra("sqItem.uri", Uri.fromFile(input).toString())
                .putExtra("sqItem.FileName", input.getName());
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        // Measuring and laying out the recycler view creates its view holders; without a layout
        // findViewHolderForAdapterPosition returns null and choose would fail. The 4000 by 200
        // area leaves room for the rows the tests pick, up to position 5.
        editor.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        editor.recyclerView.layout(0, 0, 4000, 200);
        return editor;
    }

    /**
     * Picks a filter by clicking the txt view of the row's holder; the row must already be laid
     * out by open.
     */
    private static void choose(VideoEditorActivity editor, int row) {
        ((videoeditor_arrayadapter.ViewHolder) editor.recyclerView.findViewHolderForAdapterPosition(row)).txt.performClick();
    }

    @Test
    public void choosingAFilterShowsTheSeekBarAt35OnlyForAdjustableFilters() throws Exception {
        VideoEditorActivity editor = open(Device.clip("KVR-clip.mp4"));
        // Row 1 is Brightness, which starts its seek bar at 35 with the label text matching it.
        choose(editor, 1);
        assertEquals(VideoEditorActivity.VideoEditor_FilterType.Brightness, editor.selectedFilterType);
        assertEquals(View.VISIBLE, editor.seekbar.getVisibility());
        assertEquals(35, editor.seekbar.getProgress());
        assertEquals("35", editor.txtseekbar.getText().toString());
        // Row 5, Sepia, hides both the seek bar and its label, since it is not an adjustable
        // filter.
        choose(editor, 5);
        assertEquals(VideoEditorActivity.VideoEditor_FilterType.Sepia, editor.selectedFilterType);
        assertEquals(View.INVISIBLE, editor.seekbar.getVisibility());
        assertEquals(View.INVISIBLE, editor.txtseekbar.getVisibility());
    }

    @Test
    public void applyRendersIntoANewPublishedMp4InMoviesNvOrDeletesTheRowOnFailure() throws Exception {
        VideoEditorActivity editor = open(Device.clip("KVR-clip.mp4"));
        // With no filter chosen yet, Apply starts nothing: the button stays enabled and no media
        // row is inserted.
        editor.btnApply.performClick();
        assertTrue(editor.btnApply.isEnabled());
        assertTrue(MediaProvider.rows.isEmpty());

        choose(editor, 1);
        editor.btnApply.performClick();
        // The button is off while rendering runs; waitFor then polls isFinishing every 50 ms for
        // up to 200 rounds, about 10 s.
        assertFalse(editor.btnApply.isEnabled());
        Device.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // On success the editor returns RESULT_OK with a POSITION extra of 0.
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("POSITION", -1));
        assertEquals(1, MediaProvider.rows.size());
        File output = MediaProvider.rows.values().iterator().next();
        assertEquals(Device.MOVIES_NV, output.getParentFile());
        assertTrue(output.getName().startsWith("KVR-") && output.length() > 0);
        // The row's last IS_PENDING value is 0, so the row ends up published with a non-empty
        // file.
        assertEquals(Integer.valueOf(0), MediaProvider.pending.values().iterator().next());

        // A 100-byte file of zeros named .mp4 is not a video, so rendering from it fails.
        File text = Device.file(Device.NV, "notes.mp4", 100, 1);
        VideoEditorActivity failing = open(text);
        choose(failing, 2);
        failing.btnApply.performClick();
        // waitFor gives up silently after its rounds, so the next line checks the button again.
        Device.waitFor(() -> failing.btnApply.isEnabled());
        assertTrue(failing.btnApply.isEnabled());
        // open registered a fresh provider, so an empty map means any row inserted for this failed
        // render was deleted.
        assertTrue(MediaProvider.rows.isEmpty());
        assertEquals("Applying Filter failed", ShadowToast.getTextOfLatestToast());
    }
}
