package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers.VerifyIdentityProofingAnswersAsyncTask;

public interface VerifyIdentityProofingAnswersCompletionHandler {
    void verifyIdentityProofingAnswersPassed(VerifyIdentityProofingAnswersAsyncTask.Result result);

    void verifyIdentityProofingAnswersFailed(VerifyIdentityProofingAnswersAsyncTask.Result result);
}
