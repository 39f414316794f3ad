// Stand-in for the Consent SDK, which no registry here serves: plain, it answers from settings a test can set.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
