/*
 * No-op task that TrimmerActivity posts to the UI thread once its video is prepared.
 */
package com.selvitro.LongExposureVideoCamera;

public class EmptyRunnable implements Runnable {

    public EmptyRunnable(TrimmerActivity act) {
    }

	@Override
	public void run() {

    }
	
}
