/*
 * Creates one IXPClientImpl on the first call and returns it afterwards; synchronized, so
 * concurrent first calls cannot create two.
 */
package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.android.engine.IXPClientImpl;

/**
 * Hands out the process-wide IXPClient.
 */
public class IXPClientFactory {

    private static IXPClient ixpClient;

    public static synchronized IXPClient getIXPClient() {
        if (ixpClient == null) {
            ixpClient = new IXPClientImpl();
        }
        return ixpClient;
    }
}
