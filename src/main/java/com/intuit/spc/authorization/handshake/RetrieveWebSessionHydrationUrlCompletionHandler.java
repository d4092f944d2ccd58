package com.intuit.spc.authorization.handshake;

import java.net.URL;

public interface RetrieveWebSessionHydrationUrlCompletionHandler {
    void retrieveCompleted(URL hydrationUrl);

    void retrieveFailed(Exception error);
}
