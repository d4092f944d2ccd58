/*
 * Decodes an error response body as UTF-8 JSON into five optional string fields exposed by
 * getters; any field stays null when the body is null, is not a JSON object, or lacks that key.
 * HttpTransaction.handleResponseError builds one after checking the content type and reads
 * getError and getErrorReason.
 */
package com.intuit.spc.authorization.handshake.internal.transactions;

import com.intuit.spc.authorization.handshake.internal.Logger;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error response information for a 400-style error response.
 *
 */
public class ServerErrorResponse {

    private String mError;

    /**
     * Filled from "x_error_reason"; a value of "user_not_in_realm" (any case) keeps token data
     * when the error is INVALID_GRANT.
     */
    private String mErrorReason;

    private String mErrorReasonDetail;

    private String mErrorDescription;

    private String mErrorUri;

    public ServerErrorResponse(byte[] responseBytes) {
        // A null body leaves every field null without throwing.
        if(responseBytes == null) {
            Logger.getInstance().logInfo("null content sent to ServerErrorResponse");
            return;
        }

        try {
            // UTF-8 matches the charset that isContentTypeJsonUtf8 accepts before this is called.
            String responseStr = new String(responseBytes, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(responseStr);
            // Checking has() first keeps absent keys null instead of the empty string optString
            // returns.
            if (jsonObject.has("error"))
                mError = jsonObject.optString("error");
            if (jsonObject.has("error_description"))
                mErrorDescription = jsonObject.optString("error_description");
            if (jsonObject.has("x_error_reason"))
                mErrorReason = jsonObject.optString("x_error_reason");
            if (jsonObject.has("x_error_reason_detail"))
                mErrorReasonDetail = jsonObject.optString("x_error_reason_detail");
            if (jsonObject.has("error_uri"))
                mErrorUri = jsonObject.optString("error_uri");
        } catch (JSONException excp) {
            // Parsing failures are non-critical; the fields simply stay unset.
            Logger.getInstance().logError(getClass().getSimpleName() + ": Failed to parse server response! Exception:" + excp.toString());
        }
    }

    public String getError() {
        return mError;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public String getErrorReason() {
        return mErrorReason;
    }

    public String getErrorReasonDetail() {
        return mErrorReasonDetail;
    }

    public String getErrorUri() {
        return mErrorUri;
    }
}
