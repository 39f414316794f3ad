// Stand-in for the Consent SDK, which no registry here serves: plain, it answers from settings a test can set.
// The stored status and the user's location come from the static settings below; answers come later
// on the main thread, as the SDK's do.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static ConsentStatus storedStatus = ConsentStatus.UNKNOWN;
    public static boolean inEea = false;
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(storedStatus));
    }

    public void setConsentStatus(ConsentStatus status, String source) {
        storedStatus = status;
    }

    public ConsentData loadConsentData() {
        return new ConsentData(inEea);
    }

    public static class ConsentData {
        private final boolean inEea;

        ConsentData(boolean inEea) {
            this.inEea = inEea;
        }

        public boolean isRequestLocationInEeaOrUnknown() {
            return inEea;
        }
    }
}
