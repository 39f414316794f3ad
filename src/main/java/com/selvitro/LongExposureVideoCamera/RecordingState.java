/*
 * Five named states with no fields, methods or coded transitions.
 */
package com.selvitro.LongExposureVideoCamera;

public enum RecordingState {
    STOPPED,
    RECORDING_INIT,
    RECORDING,
    RECORDING_STOPPING,
    PREVIEW
}
