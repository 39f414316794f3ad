/*
 * Lets the user apply one GL filter, with a strength from a seek bar, to a video passed in through
 * intent extras, and re-encodes it with Mp4Composer into a new MP4. onCreate copies the extras
 * into inputItem, shows a Glide preview, and wires the filter list, the seek bar and the Apply
 * button. Apply turns selectedFilterType and the seek bar value into a GlFilter and passes it to
 * renderVideoIntoMp4. On Android 10 and later the output is a pending MediaStore row written
 * through descriptors held in fields, which the composer callbacks close and then publish or
 * delete; on older versions the output is a file path kept in outputFullVideoName. On success the
 * activity returns RESULT_OK and finishes; on failure it re-enables Apply and shows a toast.
 */
package com.selvitro.LongExposureVideoCamera.Editor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.LongExposureVideoCamera.R;
import com.selvitro.LongExposureVideoCamera.SquareViewItem;
import com.selvitro.videoeditor.FillMode;
import com.selvitro.videoeditor.filter.GlContrastFilter;
import com.selvitro.videoeditor.filter.GlExposureFilter;
import com.selvitro.videoeditor.filter.GlFilter;
import com.selvitro.videoeditor.filter.GlGammaFilter;
import com.selvitro.videoeditor.filter.GlGrayScaleFilter;
import com.selvitro.videoeditor.filter.GlSepiaFilter;
import com.selvitro.videoeditor.filter.GlSharpenFilter;
import com.selvitro.videoeditor.filter.GlToneFilter;
import com.selvitro.videoeditor.videoeditor.Mp4Composer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoEditorActivity extends AppCompatActivity {
    /**
     * Tag for every Log call in this activity, including the error log that ShowToast writes.
     */
    public String TAG = "BVRUltimateTAG";
    public ImageView editorimageView;
    public Button btnApply;
    public SeekBar seekbar;
    public TextView txtseekbar;
    public Context mContext;
    /**
     * Holds the filter Apply built last; each Apply tap with a type other than None replaces it
     * with a new instance.
     */
    public GlFilter selectedfilter = null;
    public SquareViewItem inputItem = null;
    public RecyclerView recyclerView;
    /**
     * Starts as None, and Apply returns without rendering while it stays None.
     */
    public VideoEditor_FilterType selectedFilterType = VideoEditor_FilterType.None;

    /**
     * None means no filter; every other constant maps to exactly one GlFilter class in the Apply
     * switch.
     */
    public enum VideoEditor_FilterType {None, ToneFilter, Brightness, Sepia, BlackWhite, Sharpen, Contrast, GammaCorrection}

    /**
     * Set only by the pre-Android-10 branch of renderVideoIntoMp4 to the output file path; that
     * branch's failure callback deletes the file at this path.
     */
    public String outputFullVideoName;
    /**
     * Read once in onCreate; when true, the pre-Android-10 output goes to the app-specific
     * external files directory instead of the shared NV folder.
     */
    public boolean IsSaveOnHiddenInternal = false;
    public SharedPreferences mSharedPreferences;
    public ProgressBar progressbar;

    /**
     * Builds names of the form KVR-yyyy-MM-dd-HH-mm-ss from the current time. Locale.US keeps the
     * digits ASCII whatever the device locale is. The resolution is one second, so two renders
     * started within the same second get the same name.
     */
    public static @NonNull
    String getDateStamp() {
        String delimiter = "-";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + delimiter + "MM" + delimiter + "dd" + delimiter + "HH" + delimiter + "mm" + delimiter + "ss", java.util.Locale.US);
        return "KVR" + delimiter + sdf.format(new Date());

    }

    /**
     * Shows a long toast and logs the same text at error level. It is skipped once the activity is
     * finishing, and an exception from a context that is already torn down is swallowed.
     */
    private void ShowToast(String message) {
        try {
            if (!isFinishing()) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                Log.e(TAG, message);
            }
        } catch (Exception ex) {
            // The activity may already be gone; nothing to show then
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        if (null == mContext)
            mContext = getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);
        // Only the hidden-internal flag is kept in a field; it picks the output folder on versions
        // before Android 10.
        IsSaveOnHiddenInternal = mSharedPreferences.getBoolean("checkBoxSaveOnHiddenInternal", false);


        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        //RecyclerView
        final ArrayList<videoeditor_item> VideoEditor_Items = new ArrayList<>();
        videoeditor_arrayadapter videoeditor_adapter = new videoeditor_arrayadapter(R.layout.videoeditor_list_item, VideoEditor_Items);
        // FilterClickListener keeps a reference to this activity so the adapter's listener can
        // reach it; the onClick body here leaves selectedFilterType unchanged.
        videoeditor_adapter.onClickListener = new FilterClickListener(this) {
            @Override
            public void onClick(int position, videoeditor_item model) {
            }
        };

        recyclerView = findViewById(R.id.recycle_item_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(VideoEditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoeditor_adapter);

        // Each item pairs a label with the type that the Apply switch reads; the \n breaks a label
        // over two lines in the item view.
        VideoEditor_Items.add(new videoeditor_item("Black&\nWhite", VideoEditor_FilterType.BlackWhite));
        VideoEditor_Items.add(new videoeditor_item("Brighter", VideoEditor_FilterType.Brightness));
        VideoEditor_Items.add(new videoeditor_item("Contrast", VideoEditor_FilterType.Contrast));
        VideoEditor_Items.add(new videoeditor_item("Gamma\nCorrect", VideoEditor_FilterType.GammaCorrection));
        VideoEditor_Items.add(new videoeditor_item("Sharpen", VideoEditor_FilterType.Sharpen));
        VideoEditor_Items.add(new videoeditor_item("Sepia", VideoEditor_FilterType.Sepia));
        VideoEditor_Items.add(new videoeditor_item("Tone\nFilter", VideoEditor_FilterType.ToneFilter));


        // Rebuilds the item from flat extras under "sqItem." keys. On Android 10 and later, uri is
        // opened as the render input; AbsolutePath feeds the preview and the render input on older
        // versions.
        inputItem = new SquareViewItem();
        inputItem.AbsolutePath = intent.getStringExtra("sqItem.AbsolutePath");
        inputItem.IsUri = intent.getBooleanExtra("sqItem.IsUri", false);
        inputItem.uri = Uri.parse(intent.getStringExtra("sqItem.uri"));
        inputItem.IsExternal = intent.getBooleanExtra("sqItem.IsExternal", false);
        inputItem.FileName = intent.getStringExtra("sqItem.FileName");

        editorimageView = findViewById(R.id.editorimageView);
        // DiskCacheStrategy.ALL caches both the source and the decoded preview. The primary colour
        // shows until the load finishes, and ic_error replaces it on failure.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.colorPrimary)
                .dontAnimate()
                .format(DecodeFormat.PREFER_ARGB_8888);

        // Both listener methods return false, so Glide still applies its default handling: the
        // loaded image or the error drawable is set on the view.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                .load(inputItem.AbsolutePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                });

        requestBuilder
                .apply(options)
                .error(R.drawable.ic_error)
                .into(editorimageView);

        progressbar = findViewById(R.id.progressBar);
        btnApply = findViewById(R.id.btnApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no type selected, the tap does nothing, and the button is not disabled
                    // either.
                    if (selectedFilterType == VideoEditor_FilterType.None)
                        return;
                    // Every case builds a new filter. Sepia, Tone and BlackWhite ignore the seek
                    // bar.
                    switch (selectedFilterType) {
                        case BlackWhite:
                            selectedfilter = new GlGrayScaleFilter();
                            break;
                        case ToneFilter:
                            selectedfilter = new GlToneFilter();
                            break;
                        case Brightness:
                            selectedfilter = new GlExposureFilter();
                            // The seek bar progress is divided by 100, so progress 50 gives
                            // exposure 0.5.
                            float exposure = seekbar.getProgress() / 100f;
                            ((GlExposureFilter) selectedfilter).setExposure(exposure);
                            break;
                        case Sepia:
                            selectedfilter = new GlSepiaFilter();
                            break;
                        case Sharpen:
                            selectedfilter = new GlSharpenFilter();
                            // The divisor is 20 here, so progress 50 gives sharpness 2.5, five
                            // times the scale that the other seek bar filters use.
                            float sharpness = seekbar.getProgress() / 20.0f;
                            ((GlSharpenFilter) selectedfilter).setSharpness(sharpness);
                            break;
                        case Contrast:
                            selectedfilter = new GlContrastFilter();
                            // Progress 50 gives contrast 0.5.
                            float contrast = seekbar.getProgress() / 100f;
                            ((GlContrastFilter) selectedfilter).setContrast(contrast);
                            break;
                        case GammaCorrection:
                            selectedfilter = new GlGammaFilter();
                            // Progress 50 gives gamma 0.5.
                            float gamma = seekbar.getProgress() / 100f;
                            ((GlGammaFilter) selectedfilter).setGamma(gamma);
                            break;

                    }

                    // If renderVideoIntoMp4 throws, the next line is skipped and the button stays
                    // enabled, so the user can try again after the toast. Otherwise the button
                    // stays disabled until onFailed re-enables it or the activity finishes.
                    renderVideoIntoMp4(selectedfilter);
                    btnApply.setEnabled(false);

                } catch (Throwable t) {
                    Log.e(TAG, t.toString());
                    ShowToast("Applying Filter failed");
                }
            }
        });


        seekbar = findViewById(R.id.seekBarEditor);
        // The listener reads txtseekbar when it fires rather than when it is attached, so the
        // assignment further down is in place before any user drag.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label's initial visibility comes from the layout; the first progress change
                // makes it visible and shows the raw progress value.
                txtseekbar.setVisibility(View.VISIBLE);
                txtseekbar.setText(String.valueOf(progress));
            }
        });


        txtseekbar = findViewById(R.id.txtseekbar);
        txtseekbar.setText("0");

    }

    /**
     * These four fields are shared between renderVideoIntoMp4 and the Android 10+ composer
     * callbacks, which close the descriptors and then publish or delete outputUriQ.
     */
    public ParcelFileDescriptor inputpfd = null;
    public ParcelFileDescriptor outputpfd = null;
    public ContentResolver resolver = null;
    public Uri outputUriQ = null;

    @Override
    public void onPause() {
        super.onPause();

    }

    public final void renderVideoIntoMp4(GlFilter filtertype) {

        // Both branches use the same fill mode, which keeps the source aspect ratio inside the
        // output frame.
        FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // On Android 10 and higher the output goes through MediaStore
            String outputMovies = Environment.DIRECTORY_MOVIES + File.separator + "NV";
            // The strict greater-than excludes Android 10 itself: on that version the folder is
            // always Movies/NV, and the subdirectory preference is read only on later versions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            {
                boolean _VideoSaveOnSubdirectory = mSharedPreferences.getBoolean("chkSaveOnSubDirectory", true);
                if (!_VideoSaveOnSubdirectory)
                    outputMovies = Environment.DIRECTORY_MOVIES + File.separator + "$NV";
            }

            ContentValues values = new ContentValues();
            final String _NVFILETIMESTAMP = getDateStamp();
            String displayName = _NVFILETIMESTAMP + ".mp4";

            values.put(MediaStore.Video.VideoColumns.TITLE, displayName);
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
            // MediaStore stores DATE_ADDED in seconds and DATE_TAKEN in milliseconds, which is why
            // only the first value is divided by 1000.
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, outputMovies);
            // While IS_PENDING is 1, other apps don't see the row; onCompleted sets it to 0 once
            // writing is done.
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);

            try {
                resolver =  mContext.getContentResolver();
                // VOLUME_EXTERNAL_PRIMARY is available from Android 10, which this branch
                // guarantees.
                final Uri contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                outputUriQ = resolver.insert(contentUri, values);
                // The output row and its descriptor are created before the input is opened. If
                // opening the input fails, the catch below removes the row that was already
                // inserted.
                outputpfd = resolver.openFileDescriptor(outputUriQ, "w");
                inputpfd = resolver.openFileDescriptor(inputItem.uri, "r");

            } catch (Exception ex)
            {
                Log.e(TAG, ex.toString());
                // No render starts, so the row inserted for it is removed again.
                if (outputUriQ != null) resolver.delete(outputUriQ, null, null);
                throw new IllegalStateException(ex);
            }


            progressbar.setVisibility(View.VISIBLE);
            // The composer writes through the raw descriptors, so both ParcelFileDescriptors must
            // stay open until onCompleted or onFailed closes them.
            new Mp4Composer(inputpfd.getFileDescriptor(),outputpfd.getFileDescriptor())
                    .fillMode(fillMode)
                    .mute(false)
                    .flipHorizontal(false)
                    .flipVertical(false)
                    .listener(new Mp4Composer.Listener() {
                        @Override
                        public void onProgress(double progress) {
                            Log.i(TAG, "SAVING PROGRESS: " + progress);
                            // The progress fraction becomes a percentage; 0.456 gives 45 after
                            // truncation.
                            progressbar.setProgress((int) (100.0 * progress));
                        }

                        @Override
                        public void onCompleted() {
                            Log.i(TAG, "onCompleted()");
                            Context applicationContext = getApplicationContext();
                            // The row inserted above already lists this output; only an output
                            // written to a path needs its own row and scan.
                            if (outputFullVideoName != null) {
                                ContentValues scanValues = new ContentValues(2);
                                scanValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                scanValues.put(MediaStore.Video.Media.DATA, outputFullVideoName);
                                applicationContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, scanValues);
                                applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputFullVideoName)));
                            }
                            try {
                                // The descriptors are closed only after the composer reports
                                // completion, so the output file is complete when the row is
                                // published below.
                                inputpfd.close();
                                outputpfd.close();
                            } catch (IOException ex) {
                                Log.e(TAG, ex.toString());
                            }

                            Log.i(TAG, "SAVED VIDEO PATH: " + outputFullVideoName);

                            // Clearing IS_PENDING after closing the descriptors makes the finished
                            // video visible in the media store.
                            ContentValues tmpValues = new ContentValues();
                            tmpValues.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
                            resolver.update(outputUriQ, tmpValues, null, null);

                            // The caller receives RESULT_OK and a POSITION extra of 0.
                            Intent intResult = new Intent();
                            intResult.setData(Uri.parse("Result to be returned...."));
                            intResult.putExtra("POSITION", 0);

                            setResult(Activity.RESULT_OK, intResult);
                            finish();
                        }

                        @Override
                        public void onFailed(Exception exception) {

                            try {
                                Log.e(TAG, "onFailed(): " + exception.toString());
                                // Deleting the pending row leaves no half-written entry in the
                                // media store.
                                if (null != outputUriQ) {
                                    mContext.getContentResolver().delete(outputUriQ, null, null);
                                }
                                inputpfd.close();
                                outputpfd.close();
                            }catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }

                            // The button and toast changes are posted with runOnUiThread so they
                            // run on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    btnApply.setEnabled(true);
                                    ShowToast("Applying Filter failed");

                                }
                            });
                        }
                    })
                    .filter(filtertype)
                    .start();

        } else {
            // Before Android 10 the output is a plain file path, and no MediaStore row is created
            // here.
            String _filename = getDateStamp() + ".mp4";
            String destinationFileName = Environment.getExternalStorageDirectory().toString()
                    + File.separator+ "NV"+ File.separator + _filename;
            if (IsSaveOnHiddenInternal)
            {
                // getExternalFilesDir(null) is the app's own directory on external storage.
                destinationFileName = mContext.getExternalFilesDir(null).toString()
                        + File.separator  + _filename;
            }



            // Stored in the field so the callbacks can log the path and, on failure, delete the
            // file.
            outputFullVideoName = destinationFileName;

            // These defaults stay in use when the metadata can't be read or parsed.
            int width = 360;
            int height = 640;

            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mContext, Uri.parse(inputItem.AbsolutePath));
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Both values are halved. If the width parses but the height fails, the width is
                // already halved while the height stays at 640.
                width = Integer.parseInt(w)/2;
                height = Integer.parseInt(h)/2;
                retriever.release();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            progressbar.setVisibility(View.VISIBLE);
            // Height goes in as the first size argument: metadata of 1920 by 1080 gives width 960
            // and height 540, so the composer receives (540, 960).
            new Mp4Composer(inputItem.AbsolutePath, destinationFileName)
                    .size(height, width)
                    .fillMode(fillMode)
                    .filter(filtertype)
                    .mute(false)
                    .flipHorizontal(false)
                    .flipVertical(false)
                    .listener(new Mp4Composer.Listener() {
                        @Override
                        public void onProgress(double progress) {
                            Log.i(TAG, "SAVING PROGRESS: " + progress);

                            // Same fraction-to-percent mapping as in the Android 10+ branch.
                            progressbar.setProgress((int) (100.0 * progress));
                        }

                        @Override
                        public void onCompleted() {
                            Log.i(TAG, "onCompleted()");
                            Log.i(TAG, "SAVED VIDEO PATH: " + outputFullVideoName);
                            Intent intResult = new Intent();
                            intResult.setData(Uri.parse("Result to be returned...."));

                            intResult.putExtra("POSITION", 0);


                            setResult(Activity.RESULT_OK, intResult);
                            finish();
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            Log.e(TAG, "onFailed(): " + exception.toString());
                            // Removes the partial output so no broken MP4 is left at the
                            // destination path.
                            File file = new File(outputFullVideoName);
                            if (file.exists()) {
                                file.delete();
                            }
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    btnApply.setEnabled(true);
                                    ShowToast("Applying Filter failed");

                                }
                            });

                        }
                    })
                    .start();
        }

    }

    /**
     * The filter list listener made by VideoEditorActivity; the adapter reaches the activity through
     * outerActivity.
     */
    public abstract static class FilterClickListener implements videoeditor_arrayadapter.OnClickListener {
        public final VideoEditorActivity outerActivity;

        public FilterClickListener(VideoEditorActivity activity) {
            this.outerActivity = activity;
        }
    }
}
