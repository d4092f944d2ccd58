package com.intuit.utilities.components.reliabletransmission;

import java.util.List;

/**
 * Encodes a list of objects as the body of a POST request.
 */
public interface PostBodyEncoder {

    byte[] formatPostBody(List<Object> objects) throws Exception;
}
