/*
 * Callback interface signalling that setting an alarm succeeded.
 */
package com.selvitro.LongExposureVideoCamera;

public interface ICommunicate {
    void onSetAlarmSuccess();
}
