// Stand-in for the Play in-app review library, which no registry here serves: plain, it shows no review.
// The review manager: a launched flow completes at once and shows nothing; launchedFlows counts them.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.i;
import com.google.android.play.core.tasks.m;

public class c {
    public static int launchedFlows;
    public final h a;

    public c(h service) {
        a = service;
    }

    public m launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchedFlows++;
        i source = new i();
        source.b(null);
        return source.a;
    }
}
