/*
 * Supplies one ViewPager page for each entry in mFiles, each showing a video thumbnail and a row
 * of action buttons. instantiateItem inflates a page and loads its thumbnail. On devices whose
 * manufacturer matches the constructor's check it uses Picasso with VideoRequestHandler; elsewhere
 * it uses Glide, and falls back to Picasso if building the Glide request throws. It then wires the
 * info, trim, edit, delete, share and tap-to-play handlers, each reading mFiles at the position
 * captured when the page was made. Position changes and deletions go to the optional
 * OnClickListener. Trim and edit start activities for result with request codes 3001 and 3002,
 * after casting the context to Activity.
 */
package com.selvitro.LongExposureVideoCamera.SpaceProj;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvitro.LongExposureVideoCamera.Editor.VideoEditorActivity;
import com.selvitro.LongExposureVideoCamera.R;
import com.selvitro.LongExposureVideoCamera.SquareViewItem;
import com.selvitro.LongExposureVideoCamera.TrimmerActivity;
import com.selvitro.LongExposureVideoCamera.zoomablerecycler.VideoRequestHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter keeps its state in public mutable fields that every page and handler share. The host
 * can change onClickListener and supportsEs2 directly, and the adapter itself overwrites
 * mPosition.
 */
public class SpaceVideoGalleryAdapter extends PagerAdapter {

    private String mFile_path = Environment.getExternalStorageDirectory().toString();
    public String TAG = "BVRUltimateTAG";
    /**
     * Sets the page count, and every handler looks up its item here by its captured position at
     * click time. The adapter never removes entries, so a deleted file stays in this list.
     */
    public List<SquareViewItem> mFiles;
    public LayoutInflater mLayoutInflater;
    public Context mContext;
    /**
     * Overwritten with the index of each page as it is instantiated. Because the pager also builds
     * neighbouring pages in advance, this can hold an off-screen page's index rather than the
     * visible one. The delete handler resets it to its own page before using it.
     */
    public int mPosition;
    /**
     * Set by the last info tap on any page. Each page's own details panel decides whether a tap
     * shows or hides it.
     */
    public boolean IsTextHide = true;

    /**
     * True only when Build.MANUFACTURER, lower-cased, equals the string compared in the
     * constructor. When true, every thumbnail goes through Picasso and Glide is never tried.
     */
    public boolean IsHuawei = false;
    /**
     * These two fields are created lazily by the first page that needs Picasso, and every later
     * page reuses them.
     */
    public VideoRequestHandler videoRequestHandler;
    public Picasso picassoInstance;

    public SpaceVideoGalleryAdapter(Context context, List<SquareViewItem> files, int position) {
        mFiles = files;
        mContext = context;
        mPosition = position;
        // Lower-casing with the English locale makes the comparison independent of the device
        // language, whose case rules can change letters such as 'i'.
        IsHuawei = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("huawei");
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The host gets onPositionChanged(position, false) each time a page is instantiated and
     * (position, true) after a delete. ToastMe receives the user-facing message strings from the
     * delete flow.
     */
    public interface OnClickListener {
        void onPositionChanged(int position, boolean isDeleted);

        void ToastMe(String messageInfo);
    }


    /**
     * While this is null, every callback is skipped, because each call site checks it first.
     */
    public SpaceVideoGalleryAdapter.OnClickListener onClickListener = null;

    /**
     * Read in instantiateItem, so a change only affects pages created afterwards. When false, the
     * edit button is disabled instead of getting a click handler.
     */
    public boolean supportsEs2 = true;

    /**
     * One page per list entry; an empty list gives a pager with no pages.
     */
    @Override
    public int getCount() {
        return mFiles.size();
    }

    /**
     * instantiateItem returns the inflated page root as its key, so an identity comparison matches
     * a page to its key. The cast expects that root to be a ConstraintLayout.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ConstraintLayout) object);
    }

    /**
     * Builds one page, adds it to the container and returns its root view as the key. Every
     * listener below captures position, so each button acts on the item at that index in mFiles
     * when it is clicked.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the container is given the view explicitly further down,
        // once loading has been started.
        final View itemView = mLayoutInflater.inflate(R.layout.pager_video_item, container, false);
        mPosition = position;
        // This fires for every page the pager creates, pre-loaded neighbours included, before the
        // thumbnail is requested.
        if (onClickListener != null) {
            onClickListener.onPositionChanged(position, false);
        }
        ImageView imageView = itemView.findViewById(R.id.imageView);

        ImageView btn_share = itemView.findViewById(R.id.pagervideo_menu_share);

        ImageView btn_info = itemView.findViewById(R.id.pagervideo_menu_info);
        ImageView btn_delete = itemView.findViewById(R.id.pagervideo_menu_delete);
        ImageView btn_edit = itemView.findViewById(R.id.pagervideo_menu_edit);
        ImageView btn_trim = itemView.findViewById(R.id.pagervideo_menu_trim);

        if (IsHuawei) {
            try {

                if (videoRequestHandler == null) {
                    videoRequestHandler = new VideoRequestHandler();
                }

                // The first page to get here builds the instance from the application context and
                // loads its own thumbnail. Later pages take the else branch with the same request.
                if (picassoInstance == null) {

                    if (mContext != null) {
                        Context context = mContext.getApplicationContext();

                        if (videoRequestHandler != null) {
                            Picasso.RequestTransformer transformer = Picasso.RequestTransformer.IDENTITY;
                            boolean indicatorsEnabled = false;
                            boolean loggingEnabled = false;


                            List<RequestHandler> requestHandlers = new ArrayList<>();
                            if (requestHandlers.contains(videoRequestHandler)) {
                                throw new IllegalStateException("RequestHandler already registered.");
                            }
                            requestHandlers.add(videoRequestHandler);

                            // The downloader and the LRU memory cache are both built from the
                            // application context, so the shared instance does not keep the
                            // activity alive.
                            OkHttp3Downloader downloader = new OkHttp3Downloader(context);
                            com.squareup.picasso.Cache cache = new LruCache(context);
                            picassoInstance = new Picasso.Builder(context).downloader(downloader).memoryCache(cache)
                                    .addRequestHandler(videoRequestHandler).requestTransformer(transformer)
                                    .indicatorsEnabled(indicatorsEnabled).loggingEnabled(loggingEnabled).build();

                            picassoInstance.load("video:" + mFiles.get(position).AbsolutePath).error(R.drawable.ic_error).into(imageView);
                        } else {
                            throw new IllegalArgumentException("RequestHandler must not be null.");
                        }
                    } else {
                        throw new IllegalArgumentException("Context must not be null.");
                    }

                } else {
                    picassoInstance.load("video:" + mFiles.get(position).AbsolutePath).error(R.drawable.ic_error).into(imageView);
                }

            } catch (Exception e) {
                // Any failure here, builder exceptions included, is only logged, and the page is
                // left without a thumbnail.
                Log.e(TAG, e.toString());
            }
        } else {
            try {
                // Caches both the source and the decoded result on disk, shows the primary colour
                // until the image arrives, skips the fade-in and asks for full 32-bit ARGB
                // decoding.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.colorPrimary)
                        .dontAnimate()
                        .format(DecodeFormat.PREFER_ARGB_8888);

                Glide.with(mContext)
                        .load(mFiles.get(position).AbsolutePath)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .apply(options)
                        .error(R.drawable.ic_error)
                        .into(imageView);
            } catch (Exception e) {
                // Only exceptions thrown while building the request reach this catch; a load that
                // fails later goes through onLoadFailed instead. The Picasso fallback below
                // matches the other branch but adds fit(), which scales to the ImageView's size
                // and waits until it is laid out.
                Log.e(TAG, e.toString());

                try {


                    if (videoRequestHandler == null) {
                        videoRequestHandler = new VideoRequestHandler();
                    }

                    if (picassoInstance == null) {

                        if (mContext != null) {
                            Context context = mContext.getApplicationContext();

                            if (videoRequestHandler != null) {
                                Picasso.RequestTransformer transformer = Picasso.RequestTransformer.IDENTITY;
                                boolean indicatorsEnabled = false;
                                boolean loggingEnabled = false;


                                List<RequestHandler> requestHandlers = new ArrayList<>();
                                if (requestHandlers.contains(videoRequestHandler)) {
                                    throw new IllegalStateException("RequestHandler already registered.");
                                }
                                requestHandlers.add(videoRequestHandler);

                                OkHttp3Downloader downloader = new OkHttp3Downloader(context);
                                com.squareup.picasso.Cache cache = new LruCache(context);
                                picassoInstance = new Picasso.Builder(context).downloader(downloader).memoryCache(cache)
                                        .addRequestHandler(videoRequestHandler).requestTransformer(transformer)
                                        .indicatorsEnabled(indicatorsEnabled).loggingEnabled(loggingEnabled).build();

                                picassoInstance.load("video:" + mFiles.get(position).AbsolutePath).fit().error(R.drawable.ic_error).into(imageView);
                            } else {
                                throw new IllegalArgumentException("RequestHandler must not be null.");
                            }
                        } else {
                            throw new IllegalArgumentException("Context must not be null.");
                        }

                    } else {
                        picassoInstance.load("video:" + mFiles.get(position).AbsolutePath).fit().error(R.drawable.ic_error).into(imageView);
                    }

                } catch (Exception e3) {
                    Log.e(TAG, e3.toString());
                }
            }
        }


        container.addView(itemView);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's own visibility decides whether this tap shows or hides it, so pages
                // toggle independently of one another.
                if (itemView.findViewById(R.id.layouttext).getVisibility() != View.VISIBLE) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        SquareViewItem sqItem = mFiles.get(position);
                        String file_path = sqItem.AbsolutePath;
                        File file = new File(file_path);
                        Uri uri = Uri.fromFile(file);
                        retriever.setDataSource(mContext, uri);

                        MediaExtractor extractor = new MediaExtractor();
                        // -1 means no video track reported a frame rate. If several video tracks
                        // report one, the last track read wins.
                        int frameRate = -1;
                        try {
                            extractor.setDataSource(file_path);
                            int numTracks = extractor.getTrackCount();
                            for (int i = 0; i < numTracks; ++i) {
                                MediaFormat format = extractor.getTrackFormat(i);
                                // Only IOException is caught inside. Any other exception from the
                                // track loop, such as a track without a MIME string, goes to the
                                // outer catch once the finally has released the extractor.
                                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            extractor.release();
                        }


                        TextView txtName = itemView.findViewById(R.id.txtname);

                        // The name, date and size rows are filled even when a later step throws,
                        // but the panel then stays hidden.
                        txtName.setText(mContext.getString(R.string.space_details_title) + sqItem.FileName);
                        txtName.setVisibility(View.VISIBLE);

                        TextView txtDate = itemView.findViewById(R.id.txtdate);
                        txtDate.setText(mContext.getString(R.string.space_details_date) + sqItem.LastModDate);

                        TextView txtSize = itemView.findViewById(R.id.txtsize);
                        txtSize.setText(mContext.getString(R.string.space_details_size) + sqItem.File_size);

                        TextView txtDuration = itemView.findViewById(R.id.txtduration);

                        // A missing duration makes parseInt throw, so the panel is not shown.
                        // Example: 3723500 ms gives 3723 s, then 1 h, (123)/60 = 2 min and 3723 %
                        // 60 = 3 s, so the duration reads 01:02:03.
                        String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        int millSecond = Integer.parseInt(timeString);

                        int seconds = millSecond / 1000;
                        int hour = seconds / 3600;
                        int min = (seconds % 3600) / 60;
                        int sec = (seconds % 60);

                        String secondsFormatted = String.format("%02d:%02d:%02d", hour, min, sec);
                        // The formatted duration is also stored on the shared item, replacing any
                        // earlier value.
                        sqItem.Length = secondsFormatted;

                        txtDuration.setText(mContext.getString(R.string.space_details_duration) + sqItem.Length);

                        TextView txtDimention = itemView.findViewById(R.id.txtdimention);
                        txtDimention.setText(mContext.getString(R.string.pref_choose_resolutions) + ": " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " X " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));


                        TextView txtLocation = itemView.findViewById(R.id.txtlocation);
                        String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                        // Example: for "+37.4219-122.0840/", lastIndexOf('-') is 8, giving
                        // "Lat:+37.4219 Long:-122.0840". For "-33.8688+151.2093/", the '-' is at
                        // 0, so the '+' at 8 is used instead.
                        if (location != null && !location.equals("")) {
                            // separator between latitude and longitude; a leading sign does not count
                            int idx1 = location.lastIndexOf('-');
                            if (idx1 <= 0) {
                                idx1 = location.lastIndexOf('+');
                            }

                            // Latitude is taken from the start up to the separator, and longitude
                            // from the separator up to the last character, each with its sign. If
                            // the string has no separator past index 0, idx1 stays at 0 or -1 and
                            // substring throws, which the enclosing catch absorbs.
                            location = "Lat:" + location.substring(0, idx1) + " Long:" + location.substring(idx1, location.length() - 1);

                            txtLocation.setText(location);
                            txtLocation.bringToFront();
                        }

                        // When no frame rate was found, this row keeps whatever the layout already
                        // shows.
                        if (frameRate != -1) {
                            TextView txtFrameRate = itemView.findViewById(R.id.txtframerate);
                            txtFrameRate.setText("Frame Rate:" + frameRate + " FPS");
                        }


                        // Reached only after every field above succeeded, so any exception leaves
                        // the panel hidden.
                        LinearLayout ll_textlayout = itemView.findViewById(R.id.layouttext);
                        ll_textlayout.setVisibility(View.VISIBLE);
                        ll_textlayout.bringToFront();
                    } catch (Exception e) {
                        e.toString();
                    } finally {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.toString();
                        }
                    }
                    // This runs even when reading the metadata threw; the panel then stays hidden,
                    // so the next tap tries again.
                    IsTextHide = false;

                } else {
                    LinearLayout ll_textlayout = itemView.findViewById(R.id.layouttext);
                    // INVISIBLE rather than GONE keeps the panel's layout space while it is
                    // hidden.
                    ll_textlayout.setVisibility(View.INVISIBLE);
                    IsTextHide = true;
                }
            }
        });

        btn_trim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Passes the full path, the file name and the page position. If the context is
                    // not an Activity, the cast throws and the catch below swallows it, so nothing
                    // opens.
                    String videoContentUriPath = mFiles.get(position).AbsolutePath;
                    String videoContentUriPath_Short = mFiles.get(position).FileName;
                    Intent intent = new Intent(mContext, TrimmerActivity.class);
                    intent.putExtra("EXTRA_VIDEO_PATH", videoContentUriPath);
                    intent.putExtra("EXTRA_VIDEO_PATH_SHORT", videoContentUriPath_Short);
                    intent.putExtra("POSITION", position);
                    intent.putExtra("EXTRA_OUTPUT_VIDEO_PATH", "/storage/7E57-F023/nv");
                    ((Activity) mContext).startActivityForResult(intent, 3001);

                } catch (Exception e) {
                    e.toString();
                }

            }
        });

        if (supportsEs2) {
            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read at click time from the current list at the captured
                    // position.
                    SquareViewItem sqItem = mFiles.get(position);
                    try {
                        String file_path = sqItem.AbsolutePath;
                        File file = new File(file_path);
                        Intent intent = new Intent(mContext, VideoEditorActivity.class);
                        intent.putExtra("POSITION", position);
                        intent.putExtra("sqItem.AbsolutePath", sqItem.AbsolutePath);
                        intent.putExtra("sqItem.IsUri", sqItem.IsUri);
                        intent.putExtra("sqItem.FileName", sqItem.FileName);
                        // A stored content URI is passed as it is. Otherwise FileProvider builds
                        // one under the app's provider authority. It throws if the file is outside
                        // the provider's configured paths, and the outer catch then stops the
                        // editor from starting.
                        if (sqItem.uri != null) {
                            intent.putExtra("sqItem.uri", sqItem.uri.toString());
                        } else {
                            Uri videofileuri = FileProvider.getUriForFile(
                                    mContext,
                                    "com.selvitro.LongExposureVideoCamera.provider",
                                    file);
                            intent.putExtra("sqItem.uri", videofileuri.toString());
                        }
                        intent.putExtra("sqItem.IsExternal", sqItem.IsExternal);

                        Uri videoContentUri = Uri.fromFile(file);
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(mContext, videoContentUri);


                        MediaExtractor extractor = new MediaExtractor();
                        try {
                            // The location is read only for the LOCATION extra, using the same
                            // parsing as the info panel. An empty string means none was recorded.
                            // If parsing throws, the error is only logged, no LOCATION extra is
                            // set, and the editor still starts.
                            String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                            if (location != null && !location.equals("")) {
                                // separator between latitude and longitude; a leading sign does not count
                                int idx1 = location.lastIndexOf('-');
                                if (idx1 <= 0) {
                                    idx1 = location.lastIndexOf('+');
                                }
                                location = "Lat:" + location.substring(0, idx1) + " Long:" + location.substring(idx1, location.length() - 1);
                                intent.putExtra("LOCATION", location);
                            } else {
                                intent.putExtra("LOCATION", "");
                            }


                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        // If setDataSource above throws, control goes to the outer catch and the
                        // editor is not started.
                        retriever.release();
                        extractor.release();

                        ((Activity) mContext).startActivityForResult(intent, 3002);
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            });
        } else {
            btn_edit.setEnabled(false);
        }

        // Asks for confirmation before deleting. The saved preference then decides whether the
        // file is removed through a user-picked document tree or by its path on local storage.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    final String videoContentUriPath_short = mFiles.get(position).FileName;
                    final Context context = v.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogTheme);
                    builder.setTitle("Confirm deletion");
                    builder.setMessage("Are you sure that you want to delete file name " + videoContentUriPath_short);
                    builder.setIcon(R.drawable.ic_delete);
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Positions below count from the page whose delete was confirmed.
                            mPosition = position;
                            try {
                                boolean fileDeleted = false;
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                // When true, the file is looked up by its name, not its path, in
                                // the tree URI saved under "UriDir".
                                boolean IsWriteOnExternalStoragePermission = sharedPref.getBoolean("checkBoxSaveOnExternal", false);
                                if (IsWriteOnExternalStoragePermission) {
                                    String pathTreeUri = sharedPref.getString("UriDir", "");
                                    Uri treeUri = null;
                                    // An empty UriDir leaves treeUri null. Any exception from the
                                    // lookups below, such as findFile returning null when no file
                                    // has that name, lands in the outer catch and shows the
                                    // error_deletion_file toast.
                                    if (!pathTreeUri.equals("")) {
                                        treeUri = Uri.parse(pathTreeUri);
                                    }
                                    DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
                                    DocumentFile DocumentFiletodelete = pickedDir.findFile(videoContentUriPath_short);

                                    if (DocumentFiletodelete.isFile()) {
                                        fileDeleted = DocumentFiletodelete.delete();

                                        if (fileDeleted) {
                                            // On this branch the position always steps back one
                                            // after a successful delete unless it is already 0.
                                            // For example, deleting page 3 reports 2. The local
                                            // branch below steps back only when the last page was
                                            // deleted.
                                            if (mPosition > 0) {
                                                mPosition = mPosition - 1;
                                            }

                                            if (onClickListener != null) {
                                                onClickListener.onPositionChanged(mPosition, true);
                                            }
                                        } else {
                                            // A failed delete, or a match that is not a plain
                                            // file, reports deletion_failed and does not call
                                            // onPositionChanged.
                                            String messageInfo = context.getResources().getString(R.string.gallery_adapter_deletion_failed);
                                            try {
                                                if (onClickListener != null) {
                                                    onClickListener.ToastMe(messageInfo);
                                                }
                                            } catch (Exception e) {
                                                e.toString();
                                            }
                                        }
                                    } else {
                                        String messageInfo = context.getResources().getString(R.string.gallery_adapter_deletion_failed);
                                        try {
                                            if (onClickListener != null) {
                                                onClickListener.ToastMe(messageInfo);
                                            }
                                        } catch (Exception e) {
                                            e.toString();
                                        }
                                    }

                                } else { //file must be local
                                    // This branch deletes by AbsolutePath. A failed delete ends in
                                    // the outer catch and the error_deletion_file toast.
                                    String videoContentUriPath = mFiles.get(position).AbsolutePath;

                                    File fdelete = new File(videoContentUriPath);
                                    if (!fdelete.delete()) {
                                        throw new IOException(videoContentUriPath);
                                    }

                                    // The success message is sent before the position is adjusted
                                    // and reported.
                                    String messageInfo = "BVR Ultimate - " + videoContentUriPath + " deleted";
                                    try {
                                        if (onClickListener != null) {
                                            onClickListener.ToastMe(messageInfo);
                                        }
                                    } catch (Exception e) {
                                        e.toString();
                                    }

                                    // mFiles still holds the deleted file. The position only moves
                                    // back when the deleted page was the last one, and it stays at
                                    // 0 for the first page.
                                    if (mPosition == mFiles.size() - 1) { //check if we deleted the last item
                                        if (mPosition > 0) {
                                            mPosition = mPosition - 1;
                                        }
                                    }

                                    if (onClickListener != null) {
                                        onClickListener.onPositionChanged(mPosition, true);
                                    }
                                }

                            } catch (Exception e) {

                                // Every exception on either branch ends here with the same
                                // message, and onPositionChanged is not called.
                                String messageInfo = context.getResources().getString(R.string.error_deletion_file);

                                try {
                                    if (onClickListener != null) {
                                        onClickListener.ToastMe(messageInfo);
                                    }
                                } catch (Exception e4) {
                                    e4.toString();
                                }

                                e.toString();
                            }
                            // The dialog is dismissed after either outcome.
                            dialog.dismiss();


                        }
                    });
                    // Cancelling only sends the deletion_canceled message; the file and the
                    // position are left alone.
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String messageInfo = context.getResources().getString(R.string.deletion_canceled);
                            try {
                                if (onClickListener != null) {
                                    onClickListener.ToastMe(messageInfo);
                                }
                            } catch (Exception e) {
                                e.toString();
                            }

                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                } catch (Exception e) {
                    e.toString();
                }
            }
        });
        // Sends the file as a FileProvider content URI with a read grant, so the receiving app can
        // open it without storage permission.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent shareIntent = new Intent();

                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String file_path = mFiles.get(position).AbsolutePath;
                    File file = new File(file_path);

                    Uri videofileuri = FileProvider.getUriForFile(
                            mContext,
                            "com.selvitro.LongExposureVideoCamera.provider",
                            file);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, videofileuri);
                    // A path with no dot makes lastIndexOf return -1 and substring throw; the
                    // catch absorbs it, so nothing is shared.
                    String type = file_path.substring(file_path.lastIndexOf("."));
                    // The MIME type is fixed to video/mp4 whatever the file's extension, and the
                    // URI is set as both the data and EXTRA_STREAM.
                    shareIntent.setDataAndType(videofileuri, "video/mp4");

                    // Verify that the intent will resolve to an activity
                    // Here we use PackageManager#resolveActivity() to determine if there is an app available
                    // to handle the Intent. If we do not do this and no app is available, the app will crash
                    if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(shareIntent);
                    }

                } catch (Exception e) {
                    e.toString();
                }
            }
        });

        // Opens the video in an external player through the same provider URI, granting it read
        // access.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                String file_path = mFiles.get(position).AbsolutePath;
                File file = new File(file_path);

                Uri videofileuri = FileProvider.getUriForFile(
                        mContext,
                        "com.selvitro.LongExposureVideoCamera.provider",
                        file);

                // The wildcard video type lets any app that plays video match the intent.
                intent.setDataAndType(videofileuri, "video/*");

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Verify that the intent will resolve to an activity
                // Here we use PackageManager#resolveActivity() to determine if there is an app available
                // to handle the Intent. If we do not do this and no app is available, the app will crash
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                }


            }
        });


        return itemView;
    }


    /**
     * The object is the page root that instantiateItem returned, so removing it detaches the whole
     * page. The shared Picasso instance and request handler are kept for later pages.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
