/*
 * Screen that loads a video into the BVRTrimmer timeline view and shows a progress dialog while
 * trimming runs. On success it returns RESULT_OK with the POSITION received in the starting
 * intent, then finishes. On error it closes the dialog and shows the message as a toast.
 */
package com.selvitro.LongExposureVideoCamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.selvitro.BVRTrimmer.BVRTrimmer;
import com.selvitro.BVRTrimmer.interfaces.OnTrimVideoListener;
import com.selvitro.BVRTrimmer.interfaces.OnVideoListener;

//********************************************************
// Trimmer Activity
//********************************************************
public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnVideoListener {

    /**
     * List position received as POSITION and handed back unchanged in the result intent.
     */
    public int position;
    public ProgressDialog mProgressDialog;
    public BVRTrimmer mVideoTrimmer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trimmer);

        String path;

        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            extraIntent.getStringExtra("EXTRA_OUTPUT_VIDEO_PATH");
            position = extraIntent.getIntExtra("POSITION", 0);

        } else {
            // Without a starting intent, the video path defaults to the NV folder on external
            // storage and the position to 0.
            path = Environment.getExternalStorageDirectory().toString() + "/NV";
            Environment.getExternalStorageDirectory().toString();
            position = 0;
        }

        mProgressDialog = new ProgressDialog(this);
        // The dialog is not cancelable, so the user cannot dismiss it during a trim; only onError
        // and getResult close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        mVideoTrimmer = findViewById(R.id.timeLine);
        // The trimmer is set up only if the layout contains the timeLine view, and 60 is passed as
        // its maximum duration.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(60);
            // This activity receives both the trim and the video callbacks, which drive the dialog
            // and the result below.
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnBVRVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
        // runOnUiThread runs the toast at once if already on the UI thread and posts it there
        // otherwise.
        runOnUiThread(new ShowToastRunnable(this, message));
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new EmptyRunnable(this));
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();

        Intent returnIntent = new Intent();
        returnIntent.setData(Uri.parse("Result to be returned...."));
        // The result carries the same POSITION the caller sent, alongside RESULT_OK.
        returnIntent.putExtra("POSITION", position);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
