/*
 * Lists filters in a RecyclerView. Each row inflates the layout passed in and shows a
 * videoeditor_item's name in its row_item TextView. A tap on that text stores the item's filter as
 * the editor activity's selected filter. For Brightness, Contrast, GammaCorrection and Sharpen it
 * then shows the seek bar and its label reset to 35; for every other filter it hides both. Taps do
 * nothing until onClickListener is set.
 */
package com.selvitro.LongExposureVideoCamera.Editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.LongExposureVideoCamera.R;

import java.util.ArrayList;

public class videoeditor_arrayadapter extends RecyclerView.Adapter {

    public String TAG = "BVRUltimateTAG";
    public OnClickListener onClickListener = null;
    public ArrayList<videoeditor_item> itemList;
    public int listItemLayout;

    /**
     * The same layout id is inflated for every row, and the list is kept by reference, so changes
     * made to it later appear once the adapter is notified.
     */
    public videoeditor_arrayadapter(int layoutId, ArrayList<videoeditor_item> itemList) {
        listItemLayout = layoutId;
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return (itemList == null) ? 0 : itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(listItemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
        ViewHolder myHolder = (ViewHolder) holder;
        // The item is read at bind time and captured by the click handler, so a recycled holder
        // acts on the item it was last bound to.
        final videoeditor_item videoeditor_item = itemList.get(listPosition);
        myHolder.txt.setText(videoeditor_item.name);
        myHolder.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // The listener is owned by the editor activity; show the seek bar only for adjustable filters.
                    VideoEditorActivity activity = ((VideoEditorActivity.FilterClickListener) onClickListener).outerActivity;
                    VideoEditorActivity.VideoEditor_FilterType filter = videoeditor_item.mFilter;
                    activity.selectedFilterType = filter;
                    if (filter == VideoEditorActivity.VideoEditor_FilterType.Brightness
                            || filter == VideoEditorActivity.VideoEditor_FilterType.Contrast
                            || filter == VideoEditorActivity.VideoEditor_FilterType.GammaCorrection
                            || filter == VideoEditorActivity.VideoEditor_FilterType.Sharpen) {
                        activity.seekbar.setVisibility(View.VISIBLE);
                        // Progress and label are both set to 35, so the number shown matches the
                        // bar whenever an adjustable filter is picked.
                        activity.seekbar.setProgress(35);
                        activity.txtseekbar.setVisibility(View.VISIBLE);
                        activity.txtseekbar.setText("35");
                    } else {
                        activity.seekbar.setVisibility(View.INVISIBLE);
                        activity.txtseekbar.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
    }

    /**
     * The tap handler casts the listener to VideoEditorActivity.FilterClickListener, so only that
     * type may be assigned.
     */
    public interface OnClickListener {
        void onClick(int position, videoeditor_item model);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public String TAG = "BVRUltimateTAG";


        public TextView txt;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            // The layout given to the adapter must contain R.id.row_item, because binding writes
            // the name into this view.
            txt = itemView.findViewById(R.id.row_item);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
