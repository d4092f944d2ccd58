package com.intuit.utilities.components.reliabletransmission;

/**
 * Interface to implement for the event sink
 */
public interface ItemQueueCallback {

    /**
     * This method will get fired if there is a successful event dispatch for a queue
     *
     * @param queue the queue used for this item
     * @param request the request object
     */
    void onSuccess(ItemQueue queue, NetworkRequest request);

    /**
     * This method will get fired if there is an error in event dispatch for a queue
     *
     * @param queue the queue used for this item
     * @param request the network request used for errors
     * @param error the error thrown
     */
    void onError(ItemQueue queue, NetworkRequest request, Throwable error);

    /**
     * Callback for notifying before the network request is sent. This callback has a chance
     * of modifying the prepared network request object.
     *
     * This method is called synchronously so the request can be modified.
     *
     * @param queue the queue used for this item
     * @param request the request prepared
     */
    void onPrepareNetworkRequest(ItemQueue queue, NetworkRequest request);
}
