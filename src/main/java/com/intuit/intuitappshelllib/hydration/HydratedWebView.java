/*
 * ShellWebView subclass built on a MutableContextWrapper, whose getWebView returns this object
 * itself, typed as a plain WebView.
 */
package com.intuit.intuitappshelllib.hydration;

import android.content.MutableContextWrapper;
import android.webkit.WebView;

public class HydratedWebView extends ShellWebView {
    private static final String TAG = "HydratedWebView";

    public HydratedWebView(MutableContextWrapper contextWrapper) {
        super(contextWrapper);
    }

    public WebView getWebView() {
        return this;
    }

}
