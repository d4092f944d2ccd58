/*
 * Top-level wrapper around one Result; the field stays null until it is set.
 */
package com.intuit.mobile.png.sdk.cbo.internal;

/**
 * Gateway reply: {"result": {"success": .., "error": {..}}}.
 */
public class PNGResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
