/*
 * Turns a list of queued objects into one gzip-compressed JSON request body, plus header and query
 * maps, packaged in an HTTPTransformResult. transform serializes with formatPostBody and copies
 * the caller's headers and query params into a fresh result. It then compresses through the
 * inherited GZIPCompressor, which also stamps the compression headers into the result's header
 * map. Each transform call replaces the stored transformResult, so getTransformResult returns the
 * most recent one.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class that implements basic functionality of a http transformer.
 */
public class BaseHTTPTransformer extends GZIPCompressor implements Transformer, PostBodyEncoder {

    /**
     * Holds the result instance created by the most recent transform call.
     */
    private HTTPTransformResult transformResult = new HTTPTransformResult();

    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private String contentType;

    /**
     * Serializes each object as an Item to JSON and returns the list as UTF-8 bytes.
     */
    @Override
    public byte[] formatPostBody(List<Object> objects) throws Exception {
        // Each object is serialized as Item, and List.toString joins the pieces as "[a, b]", so
        // two items give a JSON array with ", " between elements.
        List<String> jsonItems = new ArrayList<String>();

        for (Object o : objects) {
            jsonItems.add(gson.toJson(o, Item.class));
        }
        return jsonItems.toString().getBytes(Constants.UTF8);
    }

    @Override
    public HTTPTransformResult transform(Map<String, String> headers, Map<String, String> queryParams, List<Object> objects) throws Exception {

        // A null list yields a null result rather than an exception, so callers must check for it.
        if (objects == null) {
            Log.d(Constants.TAG, "Objects list to transform cannot be null");
            return null;
        }

        byte[] body = formatPostBody(objects);

        // A new result is created on every call, and only afterwards are the header and query maps
        // copied into it, so earlier results are never mutated.
        transformResult = new HTTPTransformResult();
        transformResult.getHeaders().putAll(headers);
        transformResult.getQueryParams().putAll(queryParams);

        if (contentType != null) {
            headers.put(Constants.HTTP_CONTENT_TYPE, getContentType());
        }

        // Compression headers go into the result's header map, not the caller's map.
        transformResult.setBody(compressBody(body, transformResult.getHeaders()));
        return transformResult;
    }

    /**
     * Returns the gzip bytes and, as a side effect, sets Content-Encoding to gzip and Content-Type
     * to application/json in the given map.
     */
    public byte[] compressBody(byte[] transformedBody, Map<String, String> headers) throws IOException {
        transformedBody = compress(transformedBody);
        addCompressionHeaders(headers);
        return transformedBody;
    }

    private void addCompressionHeaders(Map<String, String> headers) {
        headers.put(Constants.HTTP_COMPRESSION_KEY, Constants.HTTP_ENCODING_GZIP_COMPRESSED);
        headers.put(Constants.HTTP_CONTENT_TYPE, Constants.HTTP_CONTENT_TYPE_JSON);
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public HTTPTransformResult getTransformResult() {
        return transformResult;
    }

    public void setTransformResult(HTTPTransformResult transformResult) {
        this.transformResult = transformResult;
    }
}
