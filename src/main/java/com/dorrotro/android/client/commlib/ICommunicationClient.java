/*
 * Interface for sending requests to named destinations. sendRequest returns a long id and takes a
 * callback; postRequest returns nothing and takes no callback.
 */
package com.dorrotro.android.client.commlib;

/**
 * Transport to a FIDO client or ASM module.
 */
public interface ICommunicationClient {
    String[] getServiceModuleList(String serviceDescriptor);

    long sendRequest(String dest, String method, Object request, ICommunicationClientResponse response);

    void postRequest(String dest, String method, Object request);

    void removeRequest(long requestId);

    void waitForResponse(long requestId);
}
