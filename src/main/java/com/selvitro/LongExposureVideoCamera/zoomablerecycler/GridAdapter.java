/*
 * Feeds a RecyclerView grid of media thumbnails from a shared list of SquareViewItem, loading each
 * image with Glide and wiring clicks to the gallery fragment. Selection state lives in
 * selected_items, keyed by adapter position. onBindViewHolder reads it to activate the cell and
 * show the checked overlay. mSpanCount decides whether file names appear, and below three columns
 * they are visible. Clicks do nothing until onClickListener is set, and both handlers cast it to
 * GalleryFragment.GridItemClickListener to reach the fragment.
 */
package com.selvitro.LongExposureVideoCamera.zoomablerecycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.LongExposureVideoCamera.Animations.RoundedCornersTransformation;
import com.selvitro.LongExposureVideoCamera.GalleryAdapterOnClickListener;
import com.selvitro.LongExposureVideoCamera.GalleryFragment;
import com.selvitro.LongExposureVideoCamera.R;
import com.selvitro.LongExposureVideoCamera.SquareViewItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter
{

    /**
     * Held by reference to the caller's list, so the caller must follow any change to that list
     * with a RecyclerView notify call for the grid to update.
     */
    public final ArrayList<SquareViewItem> mFileList;
    public Context mContext;
    public View mRootView;
    public String TAG = "nightvisionTAG";
    public GalleryAdapterOnClickListener onClickListener = null;
    /**
     * Reset to -1 whenever the position it names is bound.
     */
    public int current_selected_idx = -1;

    /**
     * Maps an adapter position to a selected flag; positions absent from it read as unselected.
     */
    public SparseBooleanArray selected_items;

    public int mSpanCount = 2;

    public GridAdapter(Context context, View root, ArrayList<SquareViewItem> mediaItemList, int spanCount) {

        mFileList = mediaItemList;
        mContext = context;
        mRootView = root;

        selected_items = new SparseBooleanArray();

        mSpanCount = spanCount;

    }

    @Override
    public int getItemCount()
    {
        return mFileList.size();
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }


    @Override
    public long getItemId(int position)
    {
        // Uses the position as the id, so ids shift whenever items are inserted or removed.
        return position;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {

        final GridItemViewHolder mViewHolder = (GridItemViewHolder) holder;


        final SquareViewItem item = mFileList.get(position);

        if (item != null) {

            // Options for the thumbnail request; a RoundedCorners(20) bitmap transform is applied
            // separately just before into().
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.circleCrop();

            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.placeholder(R.color.colorPrimary);


            requestOptions.dontAnimate();


            RequestOptions.bitmapTransform( new RoundedCornersTransformation(mContext,15,2));

            requestOptions.format(DecodeFormat.PREFER_ARGB_8888); // best quality / most memory

            RequestBuilder<Drawable> thumbnailRequest = Glide.with(mContext)
                    .load(mFileList.get(position).AbsolutePath).apply(requestOptions);

            // Both callbacks return false, so Glide still sets the image or error on the target
            // itself.
            thumbnailRequest.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });

            thumbnailRequest.apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(mViewHolder.Album);


            //sets the filename to mViewHolder.txt_name

            if(mSpanCount < 3)
            {
                mViewHolder.txt_name.setVisibility(View.VISIBLE);
                String filename = item.FileName;

                //shrink filename to the part between the first '-' and the first '.'
                try {
                    // Keeps the text between the first '-' and the first '.', so "a-b-c.mp4" gives
                    // "b-c". With no '-' the start index is 0, so "clip.mp4" gives "clip". A name
                    // with no '.', or with a '.' before the first '-', throws, and the empty catch
                    // then keeps the full name.
                    filename = filename.substring(filename.indexOf("-") + 1, filename.indexOf("."));
                }
                catch (Exception e)
                {

                }

                mViewHolder.txt_name.setText(filename);
            }
            else
            {
                // INVISIBLE, unlike GONE, keeps the label's layout space.
                mViewHolder.txt_name.setVisibility(View.INVISIBLE);
            }

            // handle item clicks
            mViewHolder.Album.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (onClickListener == null) {
                        return false;

                    } else
                    {
                        // Reaches the fragment through the listener's outerFragment. The 500 ms
                        // gap is measured from fragment.mLastClickTime.
                        GalleryFragment fragment = ((GalleryFragment.GridItemClickListener) onClickListener).outerFragment;
                        // ignore long clicks that come too soon, during item animations or while zooming
                        if (SystemClock.elapsedRealtime() - fragment.mLastClickTime >= 500L
                                && !fragment.itemAnimator.isRunning()
                                && !fragment.recyclerView.mIsScaling) {
                            fragment.enableActionMode(position);
                        }
                    }
                    // Returns true even when the long click is ignored, so Android does not also
                    // fire the plain click for the same press.
                    return true;

                }
            });

            mViewHolder.Album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onClickListener == null) {
                        return;
                    }
                    // onClickListener must be a GalleryFragment.GridItemClickListener. This cast is
                    // outside the try, so another type throws here.
                    GalleryFragment.GridItemClickListener listener = (GalleryFragment.GridItemClickListener) onClickListener;
                    try {
                        // The catch swallows any exception from onItemClick, so a failing click
                        // leaves no log.
                        listener.onItemClick(v, item, position);
                    }
                    catch(Exception ex)
                    {
                    }
                }
            });




            // Set on every bind because views are recycled. Without resetting activation and the
            // overlay, a reused view would keep the previous item's checked look.
            mViewHolder.lyt_parent.setActivated(selected_items.get(position, false));
            if (selected_items.get(position, false)) {
                mViewHolder.lyt_checked.setVisibility(View.VISIBLE);
                mViewHolder.lyt_checked.bringToFront();
                if (current_selected_idx == position) current_selected_idx = -1;
            } else {
                mViewHolder.lyt_checked.setVisibility(View.GONE);
                if (current_selected_idx == position) current_selected_idx = -1;
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing attachToRoot as false lets RecyclerView add the view itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new GridItemViewHolder(view);
    }







}
