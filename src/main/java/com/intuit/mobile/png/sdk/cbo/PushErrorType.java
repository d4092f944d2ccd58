package com.intuit.mobile.png.sdk.cbo;

/**
 * Error categories; error codes are the category's base code plus 1, 2 or 3.
 */
public enum PushErrorType {
    /**
     * NETWORK codes run 1001 to 1003 and BACKEND codes run 2001 to 2003.
     */
    NETWORK("NETWORK_ERROR", 1000),
    BACKEND("BACKEND_ERROR", 2000);

    private final String desc;
    private final int code;

    PushErrorType(String desc, int code) {
        this.desc = desc;
        this.code = code;
    }

    public String desc() {
        return desc;
    }

    public int code() {
        return code;
    }
}
