// Stand-in for the Consent SDK, which no registry here serves: plain, it answers from settings a test can set.
// The form closes at once with the answer in formAnswer.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    public static ConsentStatus formAnswer = ConsentStatus.NON_PERSONALIZED;
    public boolean shown;
    private final ConsentFormListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(listener::onConsentFormLoaded);
    }

    public void show() {
        shown = true;
        handler.post(() -> {
            listener.onConsentFormOpened();
            listener.onConsentFormClosed(formAnswer, false);
        });
    }

    public static class Builder {
        private ConsentFormListener listener = new ConsentFormListener() {
        };

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
