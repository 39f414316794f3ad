/*
 * Shows the given message as a short toast over the trimmer activity; TrimmerActivity passes it to
 * runOnUiThread, so the toast is shown from the UI thread.
 */
package com.selvitro.LongExposureVideoCamera;

import android.widget.Toast;

public class ShowToastRunnable implements Runnable {

    public final TrimmerActivity activity;
    public final String message;

    public ShowToastRunnable(TrimmerActivity act, String msg) {
        activity = act;
        message = msg;
    }

	@Override
	public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
	
}
