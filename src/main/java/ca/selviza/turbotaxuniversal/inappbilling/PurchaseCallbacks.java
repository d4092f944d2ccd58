/*
 * Listener for billing events: service connect and disconnect, completed and consumed purchases
 * with their tokens, retrieval of a per-vertical dynamic SKU token, and separate signals for
 * cancellation, network loss, expired auth and unsupported payment.
 */
package ca.selviza.turbotaxuniversal.inappbilling;

/**
 * Callbacks for billing service and purchase events.
 */
public interface PurchaseCallbacks {
    void onBillingServiceReady();
    void onBillingServiceDisconnected();
    void onPurchaseConsumed(String purchaseToken);
    void onPurchaseComplete(String productId, String purchaseToken);
    void onDynamicSkuTokenRetrieved(String vertical, String skuToken);
    void onErrorRetrievingDSKUToken();
    void onGenericError();
    void onPurchaseCancelled();
    void onNetworkDown();
    void onAuthExpired();
    void googlePayNotSupported();
}
