/*
 * Hosts a ViewPager of mp4 videos found on external storage, rebuilding its
 * SpaceVideoGalleryAdapter from a fresh directory scan on every resume, on every returned result
 * and when the adapter reports a deletion. The shared position field carries the page to show
 * along these paths: it starts from the launching intent, is replaced by the POSITION extra of a
 * result or by the deletion callback, and is passed to every reload. When the scan finds no
 * videos, the activity finishes.
 */
package com.selvitro.LongExposureVideoCamera.SpaceProj;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.selvitro.LongExposureVideoCamera.FileUtil;
import com.selvitro.LongExposureVideoCamera.R;
import com.selvitro.LongExposureVideoCamera.SquareViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpaceVideoActivity extends Activity {

    public String TAG = "BVRUltimateTAG";
    /**
     * Scanned on every API level; from Android 10 its files are appended after those of the Movies
     * folder.
     */
    public String DIRECTORY_OLD = Environment.getExternalStorageDirectory().toString() + "/NV";
    /**
     * Scanned only on Android 10 and above.
     */
    public String DIRECTORY_MediaStore = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "NV";
    public int position = 0;
    public SharedPreferences mSharedPreferences;
    public Context mContext;
    public List<SquareViewItem> mFiles;
    public SpaceVideoGalleryAdapter adapter;
    /**
     * Stays true unless the device check in onCreate says otherwise, and is handed to each new
     * adapter.
     */
    public boolean supportsEs2 = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request a successful result moves to the page after the returned POSITION, so
        // POSITION 4 gives position 5.
        if (requestCode == 3001) {
            // With no result data the stored position is kept and the gallery is reloaded as it
            // was.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    //  trimmed video uri
                    Uri uri = data.getData();
                    String file = uri.toString();
                    position = data.getIntExtra("POSITION", 0);
                    position += 1;
                } else if (resultCode == RESULT_CANCELED) {
                    position = data.getIntExtra("POSITION", 0);
                } else {
                    String Text = getResources().getString(R.string.spacevideo_error_trimming);
                    ToastMe(Text);
                    position = data.getIntExtra("POSITION", 0);
                }
            }
            // Android calls onActivityResult before onResume, so the gallery is rebuilt here and
            // again in onResume at the same position.
            ReloadSpaceVideoGallery(position);
        }
        // Unlike the other request, every outcome here keeps the returned POSITION unchanged.
        if (requestCode == 3002) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    //  trimmed video uri
                    Uri uri = data.getData();
                    String file = uri.toString();
                    position = data.getIntExtra("POSITION", 0);
                } else if (resultCode == RESULT_CANCELED) {
                    position = data.getIntExtra("POSITION", 0);
                } else {
                    String Text = getResources().getString(R.string.spacevideo_error_trimming);
                    ToastMe(Text);
                    position = data.getIntExtra("POSITION", 0);
                }
            }
            ReloadSpaceVideoGallery(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // Set only when not already present, and then to the application context, which the reload
        // uses for preferences.
        if (mContext == null) mContext = getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is OpenGL ES
            // 2.0; if the lookup throws, the default of true stays.
            supportsEs2 = am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        // The pager is not built here; the first scan and reload happen in onResume.
        position = getIntent().getIntExtra("position", 0);
    }

    public final void ReloadSpaceVideoGallery(int position) {

        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // From Android 10 the Movies folder is listed first and the old folder's files follow it,
        // so page indices follow that order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mFiles = FileUtil.findVideoFilesInDirectory(DIRECTORY_MediaStore, new String[]{"mp4"});
            ArrayList<SquareViewItem> filesNv = FileUtil.findVideoFilesInDirectory(DIRECTORY_OLD, new String[]{"mp4"});
            if (filesNv.size() > 0) {
                mFiles.addAll(filesNv);
            }
        } else {
            mFiles = FileUtil.findVideoFilesInDirectory(DIRECTORY_OLD, new String[]{"mp4"});
        }

        // With no videos left, for example after the last one is deleted, the activity closes
        // instead of showing an empty pager.
        if (mFiles.size() < 1) {
            finish();
        } else {
            ViewPager viewPager = findViewById(R.id.view_pager);
            // The adapter gets position minus one while the pager opens at position itself: for
            // position 3 the adapter holds 2 and the pager shows page 3.
            adapter = new SpaceVideoGalleryAdapter(this, mFiles, position - 1);
            adapter.supportsEs2 = supportsEs2;
            adapter.onClickListener = new SpaceVideoGalleryAdapter.OnClickListener() {
                // Only a deletion stores the new position and rebuilds the gallery there.
                public void onPositionChanged(int position, boolean isDeleted) {
                    if (isDeleted) {
                        SpaceVideoActivity.this.position = position;
                        ReloadSpaceVideoGallery(position);
                    }
                }

                public void ToastMe(String messageInfo) {
                    SpaceVideoActivity.this.ToastMe(messageInfo);
                }
            };
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }
    }

    public final void ToastMe(String Message) {
        try {
            if (!this.isFinishing()) {
                // Nothing is shown once the activity is finishing, and the message is also logged
                // at error level.
                Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                Log.e(TAG, Message);
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume scans the folders again, so files added or removed meanwhile appear and the
        // stored page is shown again.
        ReloadSpaceVideoGallery(position);
    }
}
