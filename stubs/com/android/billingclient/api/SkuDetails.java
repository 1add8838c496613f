package com.android.billingclient.api;

/** Stand-in for Play Billing's SkuDetails: the details the store gives of one SKU. */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
