/*
 * A serializable pair of a numeric camera id and its display label.
 */
package com.selvitro.LongExposureVideoCamera.Camera;

import java.io.Serializable;

public class CameraItem implements Serializable {
    public int Key;
    public String Description;

    public CameraItem(int k, String d) {
        Key = k;
        Description = d;
    }

}
