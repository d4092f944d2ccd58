/*
 * Holds the settings for one log-receiving endpoint as a JSON-mapped bean, keeping the HTTP method
 * as an int ordinal of the Method enum. Every constructor defaults the method to POST, and all but
 * the four-argument one default the body format to json. Setters for protocol, host, port and
 * basepath reject null with ILException, while headers, query and body format accept any value.
 */
package com.intuit.logging.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intuit.logging.exception.ILException;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents an object that describes an endpoint to receive logs.
 * Includes request parameters, protocol, host, port, and more.
 *
 */

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Endpoint {

    /********************************************************************************************
     * HTTP METHOD SUPPORT
     ********************************************************************************************/

    public enum Method {
        /**
         * Order matters because method stores ordinals: GET is 0, POST is 1 and PATCH is 7, so
         * reordering these constants changes what stored and configured numbers mean.
         */
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
    }

    @JsonProperty("basepath")
    private String basepath;

    @JsonProperty("port")
    private Integer port;

    @JsonProperty("host")
    private String host;

    @JsonProperty("protocol")
    private String protocol;

    /**
     * Held as an int ordinal rather than a Method value, so getMethod returns a number such as 1
     * for POST.
     */
    @JsonProperty("method")
    private int method;

    @JsonProperty("bodyFormat")
    private Object bodyFormat;

    /**
     * Both maps start empty rather than null, and under NON_EMPTY empty maps are left out of
     * serialized JSON.
     */
    @JsonProperty("headers")
    private Map<String, String> headers = new HashMap<String, String>();

    @JsonProperty("query")
    private Map<String, String> query = new HashMap<String, String>();

    public Endpoint() {
        method = Endpoint.Method.POST.ordinal();
        bodyFormat = "JSON".toLowerCase();
    }

    public Endpoint(String protocol, String host, String basepath) {
        this.protocol = protocol;
        this.host = host;
        this.basepath = basepath;
        this.bodyFormat = "JSON".toLowerCase();
        method = Endpoint.Method.POST.ordinal();
    }

    public Endpoint(String protocol, String host, String basepath, String bodyFormat) {
        this.protocol = protocol;
        this.host = host;
        this.basepath = basepath;
        this.bodyFormat = bodyFormat;
        method = Endpoint.Method.POST.ordinal();
    }

    /********************************************************************************************
     *  IMPLEMENTATION - GETTERS/SETTERS *
     ********************************************************************************************/
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) throws ILException {
        if(protocol == null){
            throw new ILException("Protocol cannot be null");
        } else {
            this.protocol = protocol;
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) throws ILException {
        if(host == null){
            throw new ILException("Host cannot be null");
        } else{
            this.host = host;
        }
    }

    public int getMethod() {
        return method;
    }

    /**
     * Accepts a number or a method name: 3 is stored as is, while put becomes PUT with ordinal 2.
     * A null input fails parsing and leaves the old value, and an unknown name makes valueOf throw
     * IllegalArgumentException. Numbers are stored unchecked, so 42 is kept even though no
     * constant has that ordinal.
     */
    public void setMethod(String method) {
        try{
            this.method = Integer.parseInt(method);
        }
        catch(NumberFormatException nfe){
            if( method != null) {
                this.method = Endpoint.Method.valueOf(method.toUpperCase()).ordinal();
            }
        }
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) throws ILException {
        if(port == null){
            throw new ILException("Port number cannot be null");
        }
        else if(port != null && ((port < 0) || (port > 16384))){
            throw new ILException("Port number is invalid, please use a port number between 0 and 16384.");
        } else{
            this.port = port;
        }
    }

    public String getBasepath() {
        return basepath;
    }

    public void setBasepath(String basepath) throws ILException {
        if(basepath == null){
            throw new ILException("Basepath cannot be null");
        } else{
            this.basepath = basepath;
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getQuery() {
        return query;
    }

    public void setQuery(Map<String, String> query) {
        this.query = query;
    }

    public Object getBodyFormat() {
        return this.bodyFormat;
    }

    public void setBodyFormat(Object bodyFormat) {
        this.bodyFormat = bodyFormat;
    }
}
