/*
 * Pairs a display name with the filter type it selects, as one row of the editor's filter list.
 */
package com.selvitro.LongExposureVideoCamera.Editor;

public class videoeditor_item {

    public String name;
    public VideoEditorActivity.VideoEditor_FilterType mFilter;

    public videoeditor_item(String name, VideoEditorActivity.VideoEditor_FilterType mFilter) {
        this.name = name;
        this.mFilter = mFilter;
    }

}
