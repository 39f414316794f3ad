/*
 * Multiplies the pinch scale over one gesture and, when the gesture ends, changes the grid by at
 * most one column. It then saves the new count and rebinds the adapter's items so that cells take
 * the new size. recyclerView and layoutManager must be set before a pinch ends.
 */
package com.selvitro.LongExposureVideoCamera.zoomablerecycler;

import android.preference.PreferenceManager;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The video grid's item animator and pinch listener. Spreading the fingers gives fewer, larger
 * cells; pinching gives more. The column count stays within MIN_SPAN_COUNT and MAX_SPAN_COUNT and
 * is stored as GridVideoSpanCount, which GalleryFragment reads on every rebuild.
 */
public class ZoomItemAnimator extends DefaultItemAnimator implements ScaleGestureDetector.OnScaleGestureListener {

    public static final int MIN_SPAN_COUNT = 1;
    public static final int MAX_SPAN_COUNT = 6;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /**
     * Product of every scale factor since onScaleBegin; a value of 1 means no change.
     */
    private float mScale = 1f;

    @Override
    public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
        mScale = 1f;
        return true;
    }

    @Override
    public boolean onScale(@NonNull ScaleGestureDetector detector) {
        mScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
        int spanCount = layoutManager.getSpanCount();
        // For example, factors 1.1 then 1.2 give 1.32, so 3 columns become 2. Any product between
        // 0.8 and 1.2 keeps the count.
        if (mScale > 1.2f) {
            spanCount--;
        } else if (mScale < 0.8f) {
            spanCount++;
        }
        spanCount = Math.max(MIN_SPAN_COUNT, Math.min(MAX_SPAN_COUNT, spanCount));
        // When the count does not change, for example when spreading at one column, nothing is
        // written and nothing is rebound.
        if (spanCount == layoutManager.getSpanCount()) {
            return;
        }
        layoutManager.setSpanCount(spanCount);
        PreferenceManager.getDefaultSharedPreferences(recyclerView.getContext()).edit()
                .putInt("GridVideoSpanCount", spanCount).apply();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof GridAdapter) {
            ((GridAdapter) adapter).mSpanCount = spanCount;
        }
        if (adapter != null) {
            // Rebinding every item lets each cell resize for the new span.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }
}
