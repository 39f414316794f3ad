/*
 * Callback that receives the billing result and purchase token of a consume request, and keeps the
 * donate client it was built with.
 */
package com.selvitro.LongExposureVideoCamera;

import com.android.billingclient.api.BillingResult;

public final class ConsumeListener {
    public final PlayDonateClient donateClient;

    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        // Response code 0 means OK, so only non-zero codes enter this branch.
        if (responseCode != 0) {
            String.valueOf(responseCode);
        }

    }

    public ConsumeListener(PlayDonateClient donateClient) {
        super();
        this.donateClient = donateClient;
    }
}
