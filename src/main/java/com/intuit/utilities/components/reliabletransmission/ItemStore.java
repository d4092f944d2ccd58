package com.intuit.utilities.components.reliabletransmission;

import java.util.List;

/**
 * Persistent store of queued items and of the network requests built from them.
 */
public interface ItemStore {

    void insert(Item item);

    int getOverallItemCount();

    List<Item> getAllItems(int count);

    List<Item> getAllItems();

    int purgeAll();

    int deleteItems(List<Item> items);

    int deleteOldestItem();

    int deleteOldestNetworkRequest();

    void insertNetworkRequest(NetworkRequest request);

    void updateNetworkRequest(NetworkRequest request);

    int deleteNetworkRequests(NetworkRequest... networkRequests);

    List<NetworkRequest> getRequestsNotInProgress(int count);
}
