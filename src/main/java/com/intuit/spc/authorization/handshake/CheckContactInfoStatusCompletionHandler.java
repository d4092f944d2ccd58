package com.intuit.spc.authorization.handshake;


public interface CheckContactInfoStatusCompletionHandler {
    void onCheckContactInfoStatusCompleted(boolean emailUpdateRequired, boolean phoneUpdateRequired, boolean phoneVerificationRequired,
                                           boolean fullNameUpdateRequired, String email, String username, String firstName,
                                           String lastName, String phone);

    void onCheckContactInfoStatusFailed(Exception error);
}
