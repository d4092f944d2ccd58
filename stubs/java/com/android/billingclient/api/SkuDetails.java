// Stand-in for the Play Billing Library 1.x API (commerce part): a plain app store that sells nothing unless a test sets a purchase.
package com.android.billingclient.api;

public class SkuDetails {
    private final DynamicSkuItem item;

    SkuDetails(DynamicSkuItem item) {
        this.item = item;
    }
}
