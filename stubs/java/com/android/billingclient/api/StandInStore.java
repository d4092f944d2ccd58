// Stand-in for the Play Billing Library 1.x API (commerce part): a plain app store that sells nothing unless a test sets a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in store's state. It owns nothing and sells nothing by itself: only a test's own call
 * to {@link #setNextPurchase} makes the next purchase flow for that SKU succeed.
 */
public final class StandInStore {
    private static Purchase nextPurchase;
    private static final List<Purchase> owned = new ArrayList<>();

    private StandInStore() {
    }

    /** For tests only: the next billing flow for purchase.getSku() completes with this purchase. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** For tests only: forgets pending and owned purchases. */
    public static synchronized void reset() {
        nextPurchase = null;
        owned.clear();
    }

    static synchronized Purchase takePurchaseFor(String sku) {
        if (nextPurchase == null || !nextPurchase.getSku().equals(sku)) {
            return null;
        }
        Purchase purchase = nextPurchase;
        nextPurchase = null;
        owned.add(purchase);
        return purchase;
    }

    static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(p);
                return true;
            }
        }
        return false;
    }
}
