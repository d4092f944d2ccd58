package com.intuit.spc.authorization.handshake.internal;

/** A Bearer challenge; error attributes per RFC 6750. */
public class BearerChallenge extends WwwAuthenticateChallenge {
    public BearerChallenge() {
        super("Bearer");
    }

    public String getError() {
        return getAttributeNameValuePairs().get("error");
    }

    public String getErrorDescription() {
        return getAttributeNameValuePairs().get("error_description");
    }
}
