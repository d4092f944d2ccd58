/*
 * Turns the log items that the queue batches into one JSON array body and, when a body is
 * compressed, sets the gzip content type and a fresh transaction id header. The provider sets the
 * v1 legacy flag once, after creating the transformer, and the flag then decides which headers
 * each request keeps.
 */
package com.intuit.logging;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.intuit.utilities.components.reliabletransmission.BaseHTTPTransformer;
import com.intuit.utilities.components.reliabletransmission.Item;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ILRemoteLogTransformer extends BaseHTTPTransformer {
    private Gson gson = new Gson();

    private boolean isV1Legacy;


    public ILRemoteLogTransformer() {
    }

    @Override
    public byte[] formatPostBody(List<Object> list) throws Exception {
        JsonArray array = new JsonArray();
        // One request carries several log messages (items), so they are sent as a JSON array.
        for (Object item : list) {
            array.add(gson.toJsonTree(((Item) item).getObject()));
        }
        // getBytes() uses the platform's default charset, which is UTF-8 on Android.
        return gson.toJson(array).getBytes();
    }

    @Override
    public byte[] compressBody(byte[] bytes, Map<String, String> headers) throws IOException {
        byte[] compressedBytes = compress(bytes);
        addCompressionHeaders(headers);
        return compressedBytes;
    }

    private void addCompressionHeaders(Map<String, String> headers) {
        headers.put("Content-Type", "application/gzip");
        // A new random UUID per compressed request, so each batch gets its own transaction id.
        String transactionId = UUID.randomUUID().toString();
        if (isV1Legacy){
            headers.put("-X-INTUIT_TID", transactionId);
        }
        else{
            // Outside v1, the legacy transaction-id header and the app id header the provider
            // added are both dropped, and only intuit_tid is sent.
            headers.remove("-X-INTUIT_TID");
            headers.remove("-X-APPID");
        }
        headers.put("intuit_tid", transactionId);

    }

    public void setV1Legacy(boolean v1Legacy) {
        isV1Legacy = v1Legacy;
    }
}
