/*
 * Mutable sign-in result holder whose public fields the producer fills in before handing it on.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken;

import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sign-in (access token request) outcome, handed to {@link com.intuit.spc.authorization.handshake.SignInCompletionHandler}.
 */
public class RequestAccessTokenAsyncTask {
    public static class Result {
        public Exception error;
        /**
         * Both collections start empty rather than null, so readers can iterate them without a
         * check unless a caller assigns null.
         */
        public Collection<String> scopes = new ArrayList<>();
        public List<ChallengeOption> challengeOptions = new ArrayList<>();
        public boolean shouldDoCaptcha;
    }
}
