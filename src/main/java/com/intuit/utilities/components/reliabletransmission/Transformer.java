package com.intuit.utilities.components.reliabletransmission;

import java.util.List;
import java.util.Map;

/**
 * Turns a list of collected objects into the parts of one network request.
 */
public interface Transformer {

    HTTPTransformResult transform(Map<String, String> headers, Map<String, String> queryParams, List<Object> objects) throws Exception;

    void setContentType(String contentType);
}
