package com.intuit.spc.authorization.handshake;


public interface SignOutCompletionHandler {
    void onSignOutCompleted(Throwable error);
}
