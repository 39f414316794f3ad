// Stand-in for the Play in-app review library, which no registry here serves: plain, it shows no review.
// A review request: answers its task source with a ReviewInfo.
package com.google.android.play.core.review;

import com.google.android.play.core.tasks.i;

public class e implements Runnable {
    private final i source;

    public e(h service, i source, i listenerSource) {
        this.source = source;
    }

    @Override
    public void run() {
        source.b(new ReviewInfo());
    }
}
