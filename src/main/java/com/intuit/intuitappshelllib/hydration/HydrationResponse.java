package com.intuit.intuitappshelllib.hydration;

import java.util.List;

/**
 * Result of a hydration request: the status code, the cookies set and the base URL to use.
 */
public class HydrationResponse {
    public String baseUrl;
    public List<String> cookies;
    /**
     * Stays 0 until assigned, a value no HTTP status uses.
     */
    public int responseCode;
}
