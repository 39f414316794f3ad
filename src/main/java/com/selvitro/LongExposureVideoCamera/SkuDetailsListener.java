/*
 * Receives the product details query result; when the query succeeds with a non-null list, it
 * stores that list on the MainActivity reached through the donate client's outer client listener.
 */
package com.selvitro.LongExposureVideoCamera;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class SkuDetailsListener {
    public final PlayDonateClient$3 donateClient;

    public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        PlayDonateClient$3 callback = this.donateClient;
        // Response code 0 means OK
        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            MainActivity listener = (MainActivity) callback.outerClient.donateClientListener;
            skuDetailsList.size();
            skuDetailsList.toString();
            // After a failure or a null list, the activity's earlier mSkuDetailsList is left as it
            // was.
            listener.mSkuDetailsList = skuDetailsList;
        }
    }

    public SkuDetailsListener(PlayDonateClient$3 donateClient) {
        super();
        this.donateClient = donateClient;
    }
}
