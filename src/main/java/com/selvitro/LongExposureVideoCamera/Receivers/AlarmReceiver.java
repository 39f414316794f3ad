/*
 * Relays each of the two alarm actions by sending a new broadcast with the same action string, so
 * receivers registered for that action get the event. A null intent returns at once, and any other
 * action is ignored.
 */
package com.selvitro.LongExposureVideoCamera.Receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    public String TAG = "nightvisionTAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent ==null) return;
        switch (intent.getAction()) {
            case "com.selvitro.BVRUltimate.action.AlarmStartAndRecord": {
                // Only the action is copied, so extras on the received intent are not forwarded.
                Intent broadcast = new Intent("com.selvitro.BVRUltimate.action.AlarmStartAndRecord");
                context.sendBroadcast(broadcast);
                break;
            }
            case "com.selvitro.BVRUltimate.action.AlarmStopAndKill": {
                Intent broadcast = new Intent("com.selvitro.BVRUltimate.action.AlarmStopAndKill");
                context.sendBroadcast(broadcast);
                break;
            }
        }
    }
}
