package com.intuit.spc.authorization.handshake.internal.transactions.updatepassword;

/**
 * Outcome of a password update.
 */
public class UpdatePasswordAsyncTask {
    /**
     * A plain mutable holder whose only field, error, starts null.
     */
    public static class Result {
        public Exception error;
    }
}
