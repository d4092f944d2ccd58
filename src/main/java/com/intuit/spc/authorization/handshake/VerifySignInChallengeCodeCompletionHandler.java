package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask;

public interface VerifySignInChallengeCodeCompletionHandler {
    void verifySignInChallengeCodePassed(VerifySignInChallengeCodeAsyncTask.Result result);

    void verifySignInChallengeCodeFailed(VerifySignInChallengeCodeAsyncTask.Result result);
}
