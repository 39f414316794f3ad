/*
 * A serializable resolution option that keeps its profile key, label, and frame height and width,
 * which the resolution lists are built from.
 */
package com.selvitro.LongExposureVideoCamera.Camera;

import java.io.Serializable;

public class CameraQualityItem implements Serializable {
    public int Key;
    public String Description;
    public int Height, Width;

    public CameraQualityItem(int k, String d, int Height, int Width, int VideoFrameRate, int VideoBitRate, int AudioSampleRate, int AudioBitRate, String ItemClass ) {
        Key = k;
        Description = d;
        this.Height = Height;
        this.Width = Width;

    }

}
