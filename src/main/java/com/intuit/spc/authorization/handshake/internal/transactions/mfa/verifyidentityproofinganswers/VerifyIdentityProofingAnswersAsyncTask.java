/*
 * Mutable result holder: error stays null and requiresEvaluation false until the producer sets
 * them.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers;

/**
 * Outcome of verifying identity-proofing answers.
 */
public class VerifyIdentityProofingAnswersAsyncTask {
    public static class Result {
        public Exception error;
        public boolean requiresEvaluation;
    }
}
