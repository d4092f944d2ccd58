/*
 * Base for multi-factor authentication transactions that holds the challenge type and access token
 * a subclass works with, and fixes how a server response is processed. The final handleResponse
 * first runs the shared validation and then hands the response to the subclass hook, so subclasses
 * only add challenge-specific parsing. It also maps a challenge type to the MfaOption channel used
 * when verifying that challenge.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationWithRiskProfilingTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.MfaOption;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Base class for MFA transactions.
 */
public abstract class BaseMFATransaction extends BaseAuthorizationWithRiskProfilingTransaction {

    /**
     * Set by callers through setChallengeType; subclasses read it directly, since it is protected.
     */
    protected ChallengeType mChallengeType;
    protected String mAccessToken;

    public BaseMFATransaction(
            AuthorizationClient authorizationClient,
            String clientId,
            String mfaBaseUrl
    ) {
        super(authorizationClient, clientId, mfaBaseUrl);
    }

    public ChallengeType getChallengeType() {
        return mChallengeType;
    }

    public void setChallengeType(ChallengeType challengeType) {
        mChallengeType = challengeType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    @Override
    final public void handleResponse(HttpClient.Response response) throws UnsupportedEncodingException, JSONException, IntuitAuthorizationException {
        handleBaseMFATransactionResponse(response);
        handleSpecificMFATransactionResponse(response);
    }

    private void handleBaseMFATransactionResponse(HttpClient.Response response) throws IntuitAuthorizationException, UnsupportedEncodingException, JSONException {
        validateResponse(response);
    }

    /**
     * Called only after validateResponse has returned without throwing, so implementations can
     * assume a validated response.
     */
    abstract protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws NetworkCommunicationException, UnsupportedEncodingException, JSONException;

    public enum ChallengeType {
        TOTP,
        @SuppressWarnings("unused")
        EMAIL,
        @SuppressWarnings("unused")
        SMS,
        @SuppressWarnings("unused")
        VOICE,
        @SuppressWarnings("unused")
        PWD_RESET,
        @SuppressWarnings("unused")
        SMS_OOW,
        @SuppressWarnings("unused")
        PASSWORD,
        @SuppressWarnings("unused")
        SELECT_ACCOUNT

    }

    /**
     * Maps each challenge type to the same-named MfaOption, except that EMAIL, SMS and VOICE map
     * to their _OTP options. PWD_RESET has no case and falls to default, so it returns null. A
     * null challengeType throws NullPointerException at the switch.
     */
    public MfaOption getChannelForChallengeVerification(ChallengeType challengeType) {
        MfaOption channel;
        switch (challengeType) {
            case EMAIL:
                channel = MfaOption.EMAIL_OTP;
                break;
            case SMS:
                channel = MfaOption.SMS_OTP;
                break;
            case VOICE:
                channel = MfaOption.VOICE_OTP;
                break;
            case TOTP:
                channel = MfaOption.TOTP;
                break;
            case SMS_OOW:
                channel = MfaOption.SMS_OOW;
                break;
            case PASSWORD:
                channel = MfaOption.PASSWORD;
                break;
            case SELECT_ACCOUNT:
                channel = MfaOption.SELECT_ACCOUNT;
                break;
            default:
                channel = null;
        }
        return channel;
    }
}
