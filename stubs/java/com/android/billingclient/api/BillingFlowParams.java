// Stand-in for the Play Billing Library 1.x API (commerce part): a plain app store that sells nothing unless a test sets a purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String skuType;
    private DynamicSkuItem dynamicSku;

    public static Builder newBuilder() {
        return new Builder();
    }

    DynamicSkuItem getDynamicSku() {
        return dynamicSku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setDynamicSku(DynamicSkuItem dynamicSku) {
            params.dynamicSku = dynamicSku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
