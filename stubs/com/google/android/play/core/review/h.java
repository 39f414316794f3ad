// Stand-in for the Play in-app review library, which no registry here serves: plain, it shows no review.
// The review service: runs requests later on the main thread, as the service answers.
package com.google.android.play.core.review;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class h {
    public static final Logger b = new Logger();
    public final Service a = new Service();
    public final String c;

    public h(Context context) {
        c = context.getPackageName();
    }

    public static class Service {
        public void a(Runnable request) {
            new Handler(Looper.getMainLooper()).post(request);
        }
    }

    public static class Logger {
        public void f(int priority, String format, Object[] args) {
            Log.println(priority, "PlayCore", String.format(format, args));
        }
    }
}
