/*
 * Holds four strings describing one error. The code field can only be read here because it has no
 * setter.
 */
package com.intuit.mobile.png.sdk.cbo.internal;

/**
 * Error reported by the client or returned by the gateway.
 */
public class PushClientError {

    private String code;
    private String category;
    private String description;
    private String source;

    public String getCode() {
        return code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Every field is printed as it stands, so an unset field shows as "null", for example
        // PushClientError{code=null, category=..., description=..., source=...}.
        return "PushClientError{code=" + code + ", category=" + category + ", description=" + description + ", source=" + source + "}";
    }
}
