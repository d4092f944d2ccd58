package com.intuit.mobile.png.sdk.cbo;

/**
 * Kind of user a device registration belongs to.
 */
public enum PushUserType {
    AUTHENTICATED("Authenticated"),
    ANONYMOUS("Anonymous");

    private final String value;

    PushUserType(String value) {
        this.value = value;
    }

    /**
     * The capitalised text form, e.g. "Anonymous".
     */
    public String value() {
        return value;
    }
}
