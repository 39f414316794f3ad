/*
 * Wraps a Play Billing client to sell and check one in-app item named by SKU_ITEM, reporting
 * ownership to the host through MainActivity.acknowledgedPurchase(boolean). queryPurchases starts
 * an AsyncTask that checks stored purchases and reports the result. It then queries SKU details
 * and launches the purchase flow through PlayDonateClient$3 and $4. Purchase results come back
 * through onPurchasesUpdated, which acknowledges new purchases or reports ones already
 * acknowledged. Work that needs the billing service goes through startServiceConnection while
 * isServiceConnected is false.
 */
package com.selvitro.LongExposureVideoCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.selvitro.LongExposureVideoCamera.billing.Security;

import java.io.IOException;
import java.util.List;

public class PlayDonateClient implements PurchasesUpdatedListener {

    public Activity activity;
    /**
     * Every billing step reads this; when it is null, the purchase check returns false and
     * PlayDonateClient$3 returns early.
     */
    public BillingClient billingClient;
    public String TAG = "BVRUltimateTAG";
    /**
     * Holds the single AsyncTask allowed to run the purchase check. Once set, it blocks new checks
     * from queryPurchases and from ITEM_ALREADY_OWNED, since an AsyncTask instance can execute
     * only once.
     */
    public AsyncTaskRunnerChaeckIfPurchases runner;
    public String SKU_ITEM = "";
    public DonateClientListener donateClientListener;
    /**
     * Becomes true when startServiceConnection gets an OK result; until then, work is routed
     * through a new connection attempt.
     */
    public boolean isServiceConnected;

    /**
     * The listener is later cast to MainActivity, so passing any other implementation throws
     * ClassCastException on the first ownership report.
     */
    public PlayDonateClient(Activity activity, DonateClientListener donateClientListener, String SKU_ITEM) {
        this.activity = activity;
        this.donateClientListener = donateClientListener;
        this.SKU_ITEM = SKU_ITEM;
    }

    public interface DonateClientListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases, String orderId);

        void onPurchaseConsumed(String purchaseToken, String orderId);

        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);

        void onQueryPurchasesResponse(int responseCode, List<Purchase> purchasesList);
    }

    /**
     * Starts the purchase check once, through PlayDonateClient$1.
     */
    public void queryPurchases() {
        new PlayDonateClient$1(this).run();
    }

    public class AsyncTaskRunnerChaeckIfPurchases extends AsyncTask<String, String, String> {
        // The argument is not used.
        public AsyncTaskRunnerChaeckIfPurchases(PlayDonateClient$1 unused) {
        }

        /**
         * Runs on AsyncTask's worker thread. It checks stored purchases and reports ownership,
         * then moves on to the SKU query and purchase flow even when the item is already owned.
         */
        @Override
        protected String doInBackground(String... params) {
            boolean isPurchasedItem = checkIfProductPurcased( );
            MainActivity mainActivity = (MainActivity) donateClientListener;
            // The host hears the ownership result before any purchase screen can open.
            mainActivity.acknowledgedPurchase(isPurchasedItem);
            PlayDonateClient$3 runTransaction = new PlayDonateClient$3(PlayDonateClient.this);
            // Runs the SKU query now if connected, otherwise after a connection succeeds; a failed
            // connection reports false instead.
            if (isServiceConnected) {
                runTransaction.run();
            } else {
                startServiceConnection(runTransaction);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        /**
         * Returns true only for a matching purchase with a valid signature that is already
         * acknowledged. For example, one acknowledged purchase of SKU_ITEM gives true. An
         * unacknowledged, non-pending one is consumed instead, and the result stays false.
         */
        private boolean checkIfProductPurcased( ) {
            boolean isItemPurchased = false;

            if (billingClient != null) {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> skuDetailsList = purchasesResult.getPurchasesList();
             // Any response other than OK, or a null list, leaves the result false.
             if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null) {
                        // Loop through the list and process each item.
                        for (Purchase purchase : skuDetailsList) {
                            String str_sku = purchase.getSku();
                                   if (str_sku.equals(SKU_ITEM)) {
                                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                                    // Got a bad signature on this purchase
                                    Log.i(TAG, "Got a purchase: " + purchase + "; " + "but signature is bad. Skipping...");
                                    // A bad signature on the matching item ends the whole scan
                                    // with false, even if later entries would pass.
                                    return false ;
                                }

                                // An unacknowledged purchase that is not pending gets consumed.
                                if (!purchase.isAcknowledged()) {
                                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                        // Consumption is asynchronous, and its outcome does not
                                        // change the returned value.
                                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                int responseCode = billingResult.getResponseCode();
                                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                                    String responseString = String.valueOf(responseCode);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Grant entitlement to the user.
                                    isItemPurchased = true;
                                    // Stops at the first owned match, so later purchases are not
                                    // examined.
                                    break;
                                }

                            }
                        }

                    }
                }
            }

        return isItemPurchased;
    }
}
    @SuppressLint("SwitchIntDef")
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        // A null result or list ends the call without notifying the host.
        if (billingResult == null || purchasesList == null) {
            return;
        }
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // Only purchases whose SKU equals SKU_ITEM are handled, and a bad signature stops
                // processing of the rest of the list.
                for (Purchase purchase : purchasesList) {//if item is purchased
                    if (purchase.getSku().equals(SKU_ITEM)) {
                        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            // Got a bad signature on this purchase
                            Log.i(TAG, "Got a purchase: " + purchase + "; " + "but signature is bad. Skipping...");
                            return;
                        }

                        // A fresh purchase is acknowledged without telling the host; ownership is
                        // reported as true only for purchases that are already acknowledged when
                        // they arrive.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    String debugMessage = billingResult.getDebugMessage();
                                    int responseCode = billingResult.getResponseCode();
                                    String responseString;
                                    switch (responseCode) {
                                        case BillingClient.BillingResponseCode.OK:
                                            responseString = "OK";
                                            break;
                                        case BillingClient.BillingResponseCode.ERROR:
                                            responseString = "ERROR";
                                            break;
                                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                            responseString = "SErVICE_DISCONNECTED";
                                            break;
                                        case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                            responseString = "SERVICE_TIMEOUT";
                                            break;
                                        default:
                                            responseString = String.valueOf(responseCode);
                                    }

                                }
                            });
                        } else {
                            MainActivity mainActivity = (MainActivity) donateClientListener;
                            mainActivity.acknowledgedPurchase(true);
                        }
                    }
                }
                break;
            // When Play reports the item as already owned, the stored-purchase check is rerun, but
            // only if no runner exists yet.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (runner != null) {
                    return;
                }
                runner = new AsyncTaskRunnerChaeckIfPurchases(null);
                runner.execute();
                break;

        }
    }

    /**
     * Opens the billing connection and runs executeOnSuccess only on OK; any other result reports
     * false to the host through the MainActivity cast.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Starts as SERVICE_DISCONNECTED, so a null result falls into the failure branch.
                int responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
                if (billingResult != null) {
                    responseCode = billingResult.getResponseCode();
                }
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    MainActivity mainActivity = (MainActivity) donateClientListener;
                    mainActivity.acknowledgedPurchase(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Checks the purchase JSON against its signature using the key from Security.GetKey. An
     * IOException counts as invalid, so the purchase is skipped rather than granted.
     */
    public final boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(Security.GetKey(), signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

}
