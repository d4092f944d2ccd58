package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode;

/**
 * Outcome of verifying a sign-in challenge code.
 */
public class VerifySignInChallengeCodeAsyncTask {
    /**
     * A plain mutable holder whose only field, error, starts null.
     */
    public static class Result {
        public Exception error;
    }
}
