package com.selvitro.LongExposureVideoCamera;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.m;

/**
 * Stateless listener for the end of the review flow, shared through INSTANCE. onComplete takes no
 * action.
 */
public final class ReviewFlowCompleteListener implements OnCompleteListener {
    public static final ReviewFlowCompleteListener INSTANCE;

    @Override
    public final void onComplete(m task) {
    }

    public ReviewFlowCompleteListener() {
    }

    static {
        INSTANCE = new ReviewFlowCompleteListener();
    }
}
