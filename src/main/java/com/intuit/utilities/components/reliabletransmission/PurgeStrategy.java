package com.intuit.utilities.components.reliabletransmission;

/**
 * What the item queue drops when a request runs out of retries or the store grows too big.
 */
public interface PurgeStrategy {

    void onRetryCountExceeded(ItemQueue sender, NetworkRequest networkRequest);

    void onStorageLimitExceeded(ItemQueue sender);

    int getMaxStorageInBytes();

    void setMaxStorageInBytes(int maxStorageInBytes);
}
