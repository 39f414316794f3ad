package com.selvitro.LongExposureVideoCamera;

import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.c;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.android.play.core.tasks.m;

import java.util.concurrent.Executor;

public final class ReviewFlowListener implements OnCompleteListener {
    public final MainActivity mainActivity;
    public final c reviewManager;

    @Override
    public final void onComplete(m request) {
        MainActivity activity = this.mainActivity;
        c manager = this.reviewManager;

        try {
            if (request.isSuccessful()) {
                m flow = manager.launchReviewFlow(activity, (ReviewInfo) request.getResult());
                RequiredPermissionsListener listener = RequiredPermissionsListener.INSTANCE;
                Executor executor = TaskExecutors.MAIN_THREAD;
                flow.addOnCompleteListener(executor, listener);
            }

        } catch (Exception e) {
            Log.e("nightvisionTAG", e.toString());
        }
    }

    public ReviewFlowListener(MainActivity mainActivity, c reviewManager) {
        super();
        this.mainActivity = mainActivity;
        this.reviewManager = reviewManager;
    }
}
