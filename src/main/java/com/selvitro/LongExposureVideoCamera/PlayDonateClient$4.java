/*
 * Launches the Play purchase screen on the client's activity for one SkuDetails. The item is
 * wrapped in a list and validated before it goes into BillingFlowParams. An empty list or a null
 * entry throws IllegalArgumentException. Mixed types or package names throw only when the list
 * holds more than one entry.
 */
package com.selvitro.LongExposureVideoCamera;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PlayDonateClient$4 implements Runnable {

    public final PlayDonateClient outerClient;
    public final SkuDetails skuDetails;

    public PlayDonateClient$4(PlayDonateClient playDonateClient, SkuDetails skuDetails) {
        this.outerClient = playDonateClient;
        this.skuDetails = skuDetails;
    }

    @Override
    public void run() {
        SkuDetails getTileSheets = this.skuDetails;

        List<SkuDetails> skuList = new ArrayList<>();
        skuList.add(getTileSheets);
            // The list always holds exactly one element here, so the null check below is the one
            // that can fire, when the stored skuDetails is null.
            if (skuList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        } else {
            for (SkuDetails skuDetails : skuList) {
                if (skuDetails == null) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }
            }
            if (skuList.size() > 1) {
                SkuDetails googleSkuInfo = skuList.get(0);
                String getGoogleSkuInfo = googleSkuInfo.getType();
                for (SkuDetails skuDetails2 : skuList) {
                    if (!getGoogleSkuInfo.equals(skuDetails2.getType())) {
                        throw new IllegalArgumentException("SKUs should have the same type.");
                    }
                }
                String parsePurchaseResult = googleSkuInfo.zza();
                for (SkuDetails skuDetails22 : skuList) {
                    if (!parsePurchaseResult.equals(skuDetails22.zza())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            }

            // Only the first entry feeds the flow, which is why every entry must share its type
            // and package.
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(skuList.get(0));

        BillingFlowParams params2 = params.build();


        // Needs the client's activity as the host of the purchase screen; a null billingClient
        // here throws NullPointerException.
        this.outerClient.billingClient.launchBillingFlow(this.outerClient.activity, params2);

        }
    }
}
