/*
 * A serializable pair of an autofocus mode key and its display label.
 */
package com.selvitro.LongExposureVideoCamera.Camera;

import java.io.Serializable;

public class CameraAutofocusItem implements Serializable {
    public String Key;
    public String Description;

    public CameraAutofocusItem(String k, String d) {
        Key = k;
        Description = d;
    }

}
