package com.intuit.config.signing;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * One download (data or signature) as seen by the Validator; httpStatusCode -1 means the
 * download failed, and error then holds why.
 */
public class ValidationResponseState {

    public final URL url;
    public final RequestType requestType;
    public String stringData;
    public byte[] data;
    /**
     * Stays -1 when no HTTP answer was received, which invalidHTTPStatusCode counts as invalid.
     */
    public int httpStatusCode = -1;
    public Map<String, List<String>> headers;
    public Exception error;

    public ValidationResponseState(URL url, RequestType requestType) {
        this.url = url;
        this.requestType = requestType;
    }

    /**
     * Only an SSLException or a subclass counts; one wrapped inside another exception does not.
     */
    public boolean wasTLSError() {
        return error instanceof SSLException;
    }

    /**
     * Any code outside 200 to 299 is invalid, redirects included.
     */
    public boolean invalidHTTPStatusCode() {
        return httpStatusCode < 200 || httpStatusCode > 299;
    }
}
