package com.selvitro.LongExposureVideoCamera;

/**
 * The grid's item listener made by GalleryFragment; GridAdapter reaches the fragment through
 * outerFragment.
 */
public abstract class GalleryFragment$3 implements GalleryAdapterOnClickListener {
    public final GalleryFragment outerFragment;

    public GalleryFragment$3(GalleryFragment fragment) {
        this.outerFragment = fragment;
    }
}
