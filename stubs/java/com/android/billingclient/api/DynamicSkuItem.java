// Stand-in for the Play Billing Library 1.x API (commerce part): a plain app store that sells nothing unless a test sets a purchase.
package com.android.billingclient.api;

/** An in-app item whose price comes from a dynamic price token. */
public class DynamicSkuItem {
    private final String title;
    private final String sku;
    private final String dynamicPriceToken;
    private final String description;

    public DynamicSkuItem(String title, String sku, String dynamicPriceToken, String description) {
        this.title = title;
        this.sku = sku;
        this.dynamicPriceToken = dynamicPriceToken;
        this.description = description;
    }

    String getSku() {
        return sku;
    }

    String getDynamicPriceToken() {
        return dynamicPriceToken;
    }
}
