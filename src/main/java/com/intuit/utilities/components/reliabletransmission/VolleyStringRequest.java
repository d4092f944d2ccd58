/*
 * Adapts a stored NetworkRequest into a Volley string request. The method and URL go to the
 * StringRequest constructor; the body, content type and headers come from the stored request when
 * set, and otherwise from defaults. Every request runs at normal priority.
 */
package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class VolleyStringRequest extends StringRequest {

    private static final Request.Priority defaultPriority = Priority.NORMAL;
    private NetworkRequest request;

    public VolleyStringRequest(NetworkRequest networkRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(networkRequest.getMethod(), networkRequest.getUrl(), listener, errorListener);
        this.request = networkRequest;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // The parent's parsing looks up response headers, so a null map would fail there; status,
        // body, notModified and timing are carried over unchanged.
        if (response.headers == null) {
            // substitute empty headers when the response carries none
            response = new NetworkResponse(response.statusCode, response.data, new HashMap<String, String>(),
                    response.notModified, response.networkTimeMs);
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Payload bytes are sent as stored; a null payload falls back to Volley's default body.
        if (request.getPayload() != null) {
            return request.getPayload();
        }
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        Map headers = request.getHeaders();
        // The lookup is case-sensitive, so a header stored as "content-type" falls back to
        // application/json.
        if (headers != null && headers.get("Content-Type") != null) {
            return (String) headers.get("Content-Type");
        }
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Stored headers replace Volley's defaults as a whole rather than being merged with them.
        if (request.getHeaders() != null) {
            return request.getHeaders();
        }
        return super.getHeaders();
    }

    @Override
    public Request.Priority getPriority() {
        return defaultPriority;
    }
}
