package com.intuit.spc.authorization.handshake;


public interface CheckAuthComplianceCompletionHandler {
    void checkAuthComplianceCompleted(boolean isCompliant);

    void checkAuthComplianceFailed(Exception error);
}
