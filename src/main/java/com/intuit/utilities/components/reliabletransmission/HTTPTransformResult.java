package com.intuit.utilities.components.reliabletransmission;

import java.util.HashMap;
import java.util.Map;

/**
 * Output of a Transformer: the headers, query parameters and body of one network request.
 */
public class HTTPTransformResult {

    /**
     * The getters hand out these live maps, so callers fill them in place. They are never null,
     * while the body stays null until set.
     */
    private Map<String, String> headers = new HashMap<>();

    private Map<String, String> queryParams = new HashMap<>();

    private byte[] body;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
