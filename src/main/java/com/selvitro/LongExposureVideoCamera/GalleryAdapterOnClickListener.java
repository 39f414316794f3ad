package com.selvitro.LongExposureVideoCamera;

import android.view.View;

/**
 * A tap on an item of the video grid.
 */
public interface GalleryAdapterOnClickListener {
    void onItemClick(View view, SquareViewItem obj, int pos);
}
