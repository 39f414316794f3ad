/*
 * Declares three constants, Test, Real and AdsFree, with no fields or methods.
 */
package com.selvitro.LongExposureVideoCamera;

public enum AdsStatus {
    Test,
    Real,
    AdsFree
}
