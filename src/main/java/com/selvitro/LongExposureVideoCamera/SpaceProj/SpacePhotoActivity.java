/*
 * Shows the JPG photos of one folder as pages of a ViewPager, opening at the page index given in
 * the intent's position extra. onCreate works out which folder to use: the default NV folder on
 * external storage, or, when saving on external is turned on, a path derived from the saved UriDir
 * tree URI. Every onResume rescans that folder, builds and sorts one SquareViewItem per file, and
 * replaces the pager's adapter. The activity closes when no photo is found.
 */
package com.selvitro.LongExposureVideoCamera.SpaceProj;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.viewpager.widget.ViewPager;

import com.selvitro.LongExposureVideoCamera.FileUtil;
import com.selvitro.LongExposureVideoCamera.ExtensionFilter;
import com.selvitro.LongExposureVideoCamera.R;
import com.selvitro.LongExposureVideoCamera.SquareViewItem;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SpacePhotoActivity extends Activity {

    public int position = 0;
    public List<SquareViewItem> mFiles;
    public Context mContext;
    public SpacePhotoGalleryAdapter adapter;
    public String DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/NV";
    public boolean IsSaveOnExternal = false;


    public final void ReloadSpaceVideoGallery(int newposition) {
        String[] extensions = {"jpg"};
        List<SquareViewItem> files = new ArrayList<SquareViewItem>();
        FilenameFilter[] filters = new FilenameFilter[extensions.length];
        int i = 0;
        for (final String ext : extensions) {
            filters[i++] = new ExtensionFilter(ext);
        }
        // The result is cast to Vector, so FileUtil.listFiles must return a Vector here.
        Vector<File> vector = (Vector<File>) FileUtil.listFiles(new File(DIRECTORY), filters, 0);

        File[] newfiles = vector.toArray(new File[vector.size()]);

        for (File f : newfiles) {
            try {
                SquareViewItem item = new SquareViewItem();
                item.AbsolutePath = f.getAbsolutePath();
                item.FileName = f.getName();
                item.LastModDate = new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(f.lastModified()));
                item.dateTime = new Date(f.lastModified());
                // Bytes are divided by 1,024,000 using whole-number division, so a 2,048,000-byte
                // file shows "2 MB" and any file under 1,024,000 bytes shows "0 MB".
                item.File_size = String.valueOf((f.length() / 1024000L)) + " MB";
                files.add(item);
            } catch (Exception e) {
                e.toString();
            }
        }
        // The order comes from SquareViewItem's own comparison.
        Collections.sort(files);

        mFiles = files;
        // With no photos there is nothing to page through, so the activity closes, and the return
        // stops the pager and adapter setup from running.
        if (mFiles.size() < 1) {
            finish();
            return;
        }

        ViewPager viewPager = findViewById(R.id.view_pager);

        adapter = new SpacePhotoGalleryAdapter(SpacePhotoActivity.this, mFiles, newposition - 1);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(newposition);

        adapter.onClickListener = new PagerClickListener(this) {
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(newposition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // Defaults to the first page when the launching intent carries no position.
        position = getIntent().getIntExtra("position", 0);

        if (mContext == null) {
            mContext = this.getApplicationContext();
        }

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        IsSaveOnExternal = prefs.getBoolean("checkBoxSaveOnExternal", false);
        DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/NV";
        if (IsSaveOnExternal) {
            String mdir = prefs.getString("UriDir", "");
            Uri uri = mdir.equals("") ? null : Uri.parse(mdir);

            // An empty saved URI also turns the option off in preferences, so later launches go
            // straight to the default folder.
            if (uri == null) {
                prefs.edit().putBoolean("checkBoxSaveOnExternal", false).commit();
                IsSaveOnExternal = false;
            } else {
                if ("file".equals(uri.getScheme())) {
                    mdir = uri.getPath();
                } else {
                    // Examples of the tree id forms handled below: "primary:DCIM/NV" becomes the
                    // external storage root plus "/DCIM/NV". "raw:/storage/x/NV" becomes
                    // "/storage/x/NV", taken from the first separator on. Any other prefix, such
                    // as a volume id, is resolved through FileUtil.getRemovableStorageRootPath,
                    // with the part after the colon appended.
                    String docId = DocumentsContract.getTreeDocumentId(uri);
                    // If the URI yields no document id, mdir stays null and DIRECTORY ends up
                    // null.
                    mdir = null;
                    if (docId != null) {
                        String[] split = docId.split(":");
                        String type = split[0];
                        String relPath = "";
                        if (split.length == 2) relPath = split[1];
                        if ("raw".equalsIgnoreCase(type)) {
                            mdir = docId.substring(docId.indexOf(File.separator));
                        } else if ("primary".equalsIgnoreCase(type)) {
                            mdir = Environment.getExternalStorageDirectory() + File.separator + relPath;
                        } else {
                            StringBuilder fullPath = new StringBuilder();
                            if (split.length == 1) {
                                fullPath.append(FileUtil.getRemovableStorageRootPath(mContext, split[0]));
                            } else {
                                fullPath.append(FileUtil.getRemovableStorageRootPath(mContext, split[0])).append(File.separator).append(split[1]);
                            }
                            mdir = fullPath.toString();
                        }
                    }
                }
                DIRECTORY = mdir;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume picks up photos added or removed while the activity was in
        // the background, and returns to the page from the launching intent each time.
        ReloadSpaceVideoGallery(position);
    }

    /**
     * The pager listener made by SpacePhotoActivity; the adapter reaches the activity through outerActivity.
     */
    public static class PagerClickListener implements SpacePhotoGalleryAdapter.OnClickListener {
        public final SpacePhotoActivity outerActivity;

        public PagerClickListener(SpacePhotoActivity activity) {
            this.outerActivity = activity;
        }
    }
}
