package com.selvitro.LongExposureVideoCamera.SpaceProj;

/**
 * The pager listener made by SpacePhotoActivity; the adapter reaches the activity through outerActivity.
 */
public class SpacePhotoActivity$1 implements SpacePhotoGalleryAdapter.OnClickListener {
    public final SpacePhotoActivity outerActivity;

    public SpacePhotoActivity$1(SpacePhotoActivity activity) {
        this.outerActivity = activity;
    }
}
