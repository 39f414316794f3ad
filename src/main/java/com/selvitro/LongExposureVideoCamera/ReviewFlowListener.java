/*
 * Completion callback for an in-app review request. When the request succeeds, it calls
 * launchReviewFlow on the object given at construction, with the held activity and the returned
 * ReviewInfo. It then attaches ReviewFlowCompleteListener.INSTANCE to the resulting task on the
 * main-thread executor.
 */
package com.selvitro.LongExposureVideoCamera;

import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.c;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.android.play.core.tasks.m;

public final class ReviewFlowListener implements OnCompleteListener {
    public final MainActivity mainActivity;
    public final c reviewManager;

    @Override
    public final void onComplete(m request) {
        try {
            // A failed request is passed over, so no review flow starts.
            if (request.isSuccessful()) {
                m flow = reviewManager.launchReviewFlow(mainActivity, (ReviewInfo) request.getResult());
                flow.addOnCompleteListener(TaskExecutors.MAIN_THREAD, ReviewFlowCompleteListener.INSTANCE);
            }

        } catch (Exception e) {
            // Any exception from launching is logged under nightvisionTAG and does not propagate
            // out of the callback.
            Log.e("nightvisionTAG", e.toString());
        }
    }

    public ReviewFlowListener(MainActivity mainActivity, c reviewManager) {
        this.mainActivity = mainActivity;
        this.reviewManager = reviewManager;
    }
}
