/*
 * Queries Play Billing for the details of the client's single in-app SKU, then hands each SKU
 * returned to a PlayDonateClient$4, which launches the purchase flow. The query is asynchronous,
 * so the launch happens inside the listener callback. If isServiceConnected is false at that
 * point, the launch waits until startServiceConnection reports OK.
 */
package com.selvitro.LongExposureVideoCamera;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayDonateClient$3 implements Runnable {
    public final PlayDonateClient outerClient;

    public PlayDonateClient$3(PlayDonateClient playDonateClient) {
        this.outerClient = playDonateClient;
    }

    @Override
    public void run() {
        // Without a billing client there is nothing to query, so the run does nothing.
        if (this.outerClient.billingClient == null) {
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(this.outerClient.SKU_ITEM);


            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(arrayList).setType(BillingClient.SkuType.INAPP);
            SkuDetailsParams params2 = params.build();

        BillingClient billingClient = this.outerClient.billingClient;
        if (billingClient == null) {
            return;
        }
        billingClient.querySkuDetailsAsync(params2, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A null list skips the purchase flow entirely, and the response code is not
                // checked before iterating.
                if (list != null) {
                    Iterator<SkuDetails> it = list.iterator();
                    while (it.hasNext()) {
                        SkuDetails skuDetails = it.next();

                        final PlayDonateClient$4 runnable11 = new PlayDonateClient$4(outerClient, skuDetails);
                        if (outerClient.isServiceConnected) {
                            runnable11.run();
                        } else {
                            outerClient.startServiceConnection(runnable11);
                        }
                    }

                }
            }
        });


    }


}
