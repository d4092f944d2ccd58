package com.intuit.utilities.components.reliabletransmission;

/**
 * Interface for a custom network sender.
 */
public interface NetworkSender
{
    /**
     * Sends one stored request; any thrown exception marks the attempt as failed to the caller.
     */
    void transmitNetworkRequest(NetworkRequest networkRequest) throws Exception;
}
