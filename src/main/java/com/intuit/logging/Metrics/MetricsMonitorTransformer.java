/*
 * Formats queued metrics items as a JSON request body and assembles headers and query parameters
 * for the reliable-transmission layer. transform builds the body with formatPostBody, then stores
 * a fresh HTTPTransformResult on the base class and fills it.
 */
package com.intuit.logging.Metrics;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.intuit.utilities.components.reliabletransmission.BaseHTTPTransformer;
import com.intuit.utilities.components.reliabletransmission.HTTPTransformResult;
import com.intuit.utilities.components.reliabletransmission.Item;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Turns a list of Item wrappers into a JSON-array POST body and adds JSON and transaction-id
 * headers to a new transform result on each call.
 */
public class MetricsMonitorTransformer extends BaseHTTPTransformer {

    private Gson gson = new Gson();

    @Override
    public byte[] formatPostBody(List<Object> objects) throws Exception {
        JsonArray jsonArray = new JsonArray();
        // A null list yields the body [] rather than an error; each element must be an Item, or
        // the cast throws ClassCastException.
        if(objects!=null) {
            for (Object object : objects) {
                Object itemObject = ((Item) object).getObject();
                jsonArray.add(gson.toJsonTree(itemObject));
            }
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return gson.toJson(jsonArray).getBytes();
    }

    @Override
    public HTTPTransformResult transform(Map<String, String> headers, Map<String, String> queryParams, List<Object> objects) throws Exception {
        // Unlike formatPostBody, a null list here returns null instead of an empty array.
        if (objects == null) {
            Log.d("ReliableTransmission", "Objects list to transform cannot be null");
            return null;
        }

        // Form Post Body
        byte[] postBody = formatPostBody(objects);

        // Add headers and query params
        this.setTransformResult(new HTTPTransformResult());
        this.getTransformResult().getHeaders().putAll(headers);
        this.getTransformResult().getQueryParams().putAll(queryParams);

        // Add post body
        this.getTransformResult().setBody(postBody);
        // Set after the caller's headers are copied, so this replaces any Content-Type the caller
        // passed.
        this.getTransformResult().getHeaders().put("Content-Type", "application/json");
        addTIDHeaders(this.getTransformResult().getHeaders());

        return this.getTransformResult();
    }
    private void addTIDHeaders(Map<String, String> headers){
        // One random UUID per request goes into both transaction-id header names, so the two
        // values always match.
        String tid = UUID.randomUUID().toString();
        String TID_HEADER = "-X-INTUIT_TID";
        String CIS_HEADER = "intuit_tid";
        headers.put(TID_HEADER,tid);
        headers.put(CIS_HEADER,tid);
    }
}
