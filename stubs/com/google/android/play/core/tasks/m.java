// Stand-in for the Play in-app review library, which no registry here serves: plain, it shows no review.
// A task: completes once with a result, then runs its listeners on their executors.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class m {
    private boolean complete;
    private Object result;
    private final List<Runnable> pending = new ArrayList<>();

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized Object getResult() {
        return result;
    }

    public synchronized m addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        Runnable call = () -> executor.execute(() -> listener.onComplete(this));
        if (complete) {
            call.run();
        } else {
            pending.add(call);
        }
        return this;
    }

    synchronized void complete(Object value) {
        complete = true;
        result = value;
        for (Runnable call : pending) {
            call.run();
        }
        pending.clear();
    }
}
