package com.intuit.spc.authorization.handshake;


public interface CheckAccountAvailabilityCompletionHandler {
    void onCheckAccountAvailabilitySuccess(boolean isAvailable);

    void onCheckAccountAvailabilityFailed(Exception error);
}
