// Stand-in for the Play Billing Library 1.x API (commerce part): a plain app store that sells nothing unless a test sets a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private String skuType;
    private List<DynamicSkuItem> dynamicSkusList = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    List<DynamicSkuItem> getDynamicSkusList() {
        return dynamicSkusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setDynamicSkusList(List<DynamicSkuItem> dynamicSkusList) {
            params.dynamicSkusList = new ArrayList<>(dynamicSkusList);
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
