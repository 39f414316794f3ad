// Stand-in for the Play in-app review library, which no registry here serves: plain, it shows no review.
package com.google.android.play.core.tasks;

public interface OnCompleteListener {
    void onComplete(m task);
}
