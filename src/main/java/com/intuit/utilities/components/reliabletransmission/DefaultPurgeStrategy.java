/*
 * Trims stored data when the store grows past a byte limit, and deletes requests that have used up
 * their retries. The limit comes from the configuration's max byte quota; with a null
 * configuration it is left at 0.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.util.Log;

/**
 * Default strategy in case of failures or max retry count reached or keeping an eye on the size of the database.
 *
 */
public class DefaultPurgeStrategy implements PurgeStrategy {

    private int maxStorageInBytes;

    public DefaultPurgeStrategy(RTConfiguration configuration) {
        if (configuration == null) {
            Log.d(Constants.TAG, "Configuration cannot be null");
            return;
        }

        this.maxStorageInBytes = configuration.getMaxBytesQuota();
    }


    @Override
    public void onRetryCountExceeded(ItemQueue sender, NetworkRequest networkRequest) {
        Log.d(Constants.TAG, "Deleting network request since max retry has reached");
        // Deletes the request from the sender's item store.
        sender.getItemStore().deleteNetworkRequests(networkRequest);
    }

    @Override
    public void onStorageLimitExceeded(ItemQueue sender) {
        int removed = 0;
        // Locking the item store keeps other code that also synchronizes on it from changing the
        // store while the loop measures and deletes.
        synchronized (sender.getItemStore()) {
            // Oldest single items go first; only when no item is removed does the loop delete the
            // oldest network request. The loop stops once the size is under the limit or nothing
            // more can be removed. Each deletion count, including 0, is reported to the metrics
            // monitor.
            while (sender.getTotalStoreSize() >= maxStorageInBytes) {
                removed = sender.getItemStore().deleteOldestItem();
                sender.getMetricsMonitor().incrementMessageDeletedDueToStorage(removed);
                if(removed == 0) {
                    removed = sender.getItemStore().deleteOldestNetworkRequest();
                    sender.getMetricsMonitor().incrementBatchDeletedDueToStorage(removed);
                    if (removed == 0) {
                        // Nothing left to delete; stop trimming.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getMaxStorageInBytes() {
        return maxStorageInBytes;
    }

    @Override
    public void setMaxStorageInBytes(int maxStorageInBytes) {
        this.maxStorageInBytes = maxStorageInBytes;
    }
}
