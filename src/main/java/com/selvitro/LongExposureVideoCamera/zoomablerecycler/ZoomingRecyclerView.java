/*
 * Feeds every touch event to a ScaleGestureDetector whose callbacks forward to the listener set
 * with setOnScaleGestureListener, and keeps multi-finger events away from normal RecyclerView
 * handling. Single-finger events outside a pinch still scroll and click as usual.
 */
package com.selvitro.LongExposureVideoCamera.zoomablerecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that hands its pinch gestures to the listener set with setOnScaleGestureListener.
 * mIsScaling is true while a pinch lasts.
 */
public class ZoomingRecyclerView extends RecyclerView {

    public boolean mIsScaling = false;
    public ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener;
    public OnScaleEndListener mOnScaleEndListener;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * Told when a pinch ends.
     */
    public interface OnScaleEndListener {
    }

    public ZoomingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                mIsScaling = true;
                // With no listener the pinch still begins, so mIsScaling is set and touches stay
                // withheld.
                return mScaleGestureListener == null || mScaleGestureListener.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                return mScaleGestureListener != null && mScaleGestureListener.onScale(detector);
            }

            @Override
            public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
                if (mScaleGestureListener != null) {
                    mScaleGestureListener.onScaleEnd(detector);
                }
                // The flag is cleared only after the listener runs, so it is still true while the
                // listener handles the end.
                mIsScaling = false;
            }
        });
    }

    public void setOnScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        mScaleGestureListener = listener;
    }

    public void setOnScaleEndListener(OnScaleEndListener listener) {
        mOnScaleEndListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event before the check below, so mIsScaling is already current
        // for it.
        mScaleDetector.onTouchEvent(event);
        // Returning true consumes the event without passing it to children or to scrolling; the
        // pointer count also covers a second finger that lands before the detector reports a
        // pinch.
        if (mIsScaling || event.getPointerCount() > 1) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
