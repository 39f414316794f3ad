// Stand-in for the Play in-app review library, which no registry here serves: plain, it shows no review.
// The source of a task: the service sets its result.
package com.google.android.play.core.tasks;

public class i {
    public final m a = new m();

    public void b(Object result) {
        a.complete(result);
    }
}
