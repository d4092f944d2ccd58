package com.dorrotro.android.client.utils;

import android.content.Context;

import java.util.Map;

/**
 * Shows transaction content for confirmation.
 */
public abstract class TransactionUI {
    /**
     * @param content base64url transaction content
     * @param contentType "text/plain" or "image/png"
     * @param options e.g. KEY_SHOW_WHEN_LOCKED
     * @return SUCCESS when confirmed, CANCELED or SYSTEM_CANCELED otherwise
     */
    public abstract Outcome openUI(Context context, String content, String contentType, Map<String, String> options);
}
