package com.intuit.spc.authorization.handshake.internal.transactions;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;

/**
 * Base of transactions against an identity endpoint that carry client credentials and the risk-profiling header.
 */
public abstract class BaseAuthorizationWithRiskProfilingTransaction extends HttpTransaction {
    protected final String mClientId;
    protected final String mBaseUrl;

    public BaseAuthorizationWithRiskProfilingTransaction(AuthorizationClient authorizationClient, String clientId, String baseUrl) {
        super(authorizationClient);
        mClientId = clientId;
        mBaseUrl = baseUrl;
    }

    /**
     * Throws the server's error for any unsuccessful response, and checks a successful one is JSON.
     */
    protected void validateResponse(HttpClient.Response response) throws IntuitAuthorizationException, UnsupportedEncodingException, JSONException {
        // Only 2xx counts as success; anything else goes to handleResponseError.
        if (response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
            handleResponseError(response);
        }
        // The content type is checked before the content is validated.
        validateResponseContentTypeIsJsonUtf8(response.getHeaders());
        validateResponseContent(response.getHeaders(), response.getContent());
    }
}
