package com.selvitro.LongExposureVideoCamera.Editor;

/**
 * The filter list listener made by VideoEditorActivity; the adapter reaches the activity through
 * outerActivity.
 */
public abstract class VideoEditorActivity$1 implements videoeditor_arrayadapter.OnClickListener {
    public final VideoEditorActivity outerActivity;

    public VideoEditorActivity$1(VideoEditorActivity activity) {
        this.outerActivity = activity;
    }
}
