package com.intuit.utilities.components.reliabletransmission;

/**
 * Sends network requests and reports the outcome to its DispatcherCallback.
 */
public interface Dispatcher {

    void dispatch(NetworkRequest networkRequest);

    void setDispatcherCallback(DispatcherCallback dispatcherCallback);
}
