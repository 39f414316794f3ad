// Stand-in for the Consent SDK, which no registry here serves: plain, it answers from settings a test can set.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
