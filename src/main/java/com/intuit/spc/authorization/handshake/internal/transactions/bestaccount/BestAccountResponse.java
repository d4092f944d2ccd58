/*
 * Immutable result pairing a found or not-found status with an optional suggested e-mail.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.bestaccount;

/**
 * Whether a better account than the typed user id exists, and the e-mail to suggest.
 */
public class BestAccountResponse {
    public enum BestAccountStatusCode {
        BEST_ACCOUNT_FOUND,
        BEST_ACCOUNT_NOT_FOUND
    }

    private final BestAccountStatusCode statusCode;
    private final String suggestedEmail;

    public BestAccountResponse(BestAccountStatusCode statusCode, String suggestedEmail) {
        this.statusCode = statusCode;
        this.suggestedEmail = suggestedEmail;
    }

    public BestAccountStatusCode getStatusCode() {
        return statusCode;
    }

    /**
     * Treats null and empty alike: "" gives false and "x" gives true.
     */
    public boolean hasSuggestedEmail() {
        return suggestedEmail != null && !suggestedEmail.isEmpty();
    }

    /**
     * May return null or an empty string, so callers should check hasSuggestedEmail first.
     */
    public String getSuggestedEmail() {
        return suggestedEmail;
    }
}
