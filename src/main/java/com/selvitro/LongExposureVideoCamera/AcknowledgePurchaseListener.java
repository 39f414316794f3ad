/*
 * Receives the result of acknowledging a purchase and, when it succeeds, tells the MainActivity
 * held as the donate client's listener that the purchase is acknowledged.
 */
package com.selvitro.LongExposureVideoCamera;

import com.android.billingclient.api.BillingResult;

public final class AcknowledgePurchaseListener {
    public final PlayDonateClient donateClient;

    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // Response code 0 is the billing OK code, so only then is acknowledgedPurchase(true)
        // called and any other code reports nothing.
        if (responseCode == 0) {
            ((MainActivity) this.donateClient.donateClientListener).acknowledgedPurchase(true);
        } else {
            String.valueOf(responseCode);
        }

    }

    public AcknowledgePurchaseListener(PlayDonateClient donateClient) {
        super();
        this.donateClient = donateClient;
    }
}
