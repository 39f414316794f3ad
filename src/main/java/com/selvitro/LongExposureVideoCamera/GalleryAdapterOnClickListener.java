package com.selvitro.LongExposureVideoCamera;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface GalleryAdapterOnClickListener {
}
