// Stand-in for the Play Billing library, which no registry here serves: it answers unpaid.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /** The package name that the product belongs to. */
    public String zza() {
        return "com.selvitro.LongExposureVideoCamera";
    }
}
