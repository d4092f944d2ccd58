// Stand-in for the Play Billing Library 1.x API (commerce part): a plain app store that sells nothing unless a test sets a purchase.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);
    void onBillingServiceDisconnected();
}
