/*
 * Names the four gateway calls.
 */
package com.intuit.mobile.png.sdk.cbo.internal;

/**
 * Which gateway call a request belongs to.
 */
public enum PushCaller {
    /**
     * Each constant carries a lower-case string returned by value(); for example
     * REMOVE_USERS_FROM_GROUP gives "removeusersfromgroup".
     */
    REGISTER("register"),
    TOKEN_REFRESH("tokenrefresh"),
    REMOVE_USERS_FROM_GROUP("removeusersfromgroup"),
    PUSH_STATUS("pushstatus");

    private final String value;

    PushCaller(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
