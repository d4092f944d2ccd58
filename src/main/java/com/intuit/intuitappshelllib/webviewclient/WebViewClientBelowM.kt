/*
 * Forwards the older URL-string WebView callbacks to one optional
 * ShellWebView.ShellWebViewEventListener and screens each resource request by its URL prefix.
 * Every override runs the WebViewClient default first, and the listener is notified only after
 * setShellWebViewEventListener has been called. shouldInterceptRequest always returns the default
 * response. For any URL not starting with "https", it also schedules removal of the "JSBridge"
 * interface on the main thread.
 */
package com.intuit.intuitappshelllib.webviewclient

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.intuit.intuitappshelllib.Logger
import com.intuit.intuitappshelllib.hydration.ShellWebView

class WebViewClientBelowM : WebViewClient() {
    companion object {
        private const val TAG = "WebViewClientBelowM"
    }

    /**
     * Stays null until the setter runs; the setter takes only non-null values, so once set it is
     * never cleared.
     */
    private var mShellWebViewEventListener: ShellWebView.ShellWebViewEventListener? = null
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (mShellWebViewEventListener != null) {
            Logger.logDebug(
                TAG, "ShellWebView [onReceivedError]: ERROR: " + errorCode
                        + "Url : " + failingUrl
                        + " Error description : " + description
            )
            // No comparison with view.url is made here, so every failure this callback receives
            // reaches onErrors with its code, description and URL.
            mShellWebViewEventListener!!.onErrors(errorCode, description, failingUrl)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (mShellWebViewEventListener != null) {
            Logger.logDebug(TAG, " ShellWebView onPageFinished url: $url")
            mShellWebViewEventListener!!.onPageFinished(url)
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (mShellWebViewEventListener != null) {
            Logger.logDebug(TAG, " ShellWebView onPageStarted url: $url")
            mShellWebViewEventListener!!.onPageStarted(view, url, favicon)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        Logger.logDebug(TAG, " ShellWebView shouldOverrideUrlLoading url: $url")
        // True from the listener stops the WebView from loading url; false, or having no listener,
        // lets it load.
        return if (mShellWebViewEventListener != null) mShellWebViewEventListener!!.shouldOverrideUrlLoading(
            url
        ) else false
    }

    @Synchronized
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return if (!url.startsWith("https")) {
            Logger
                .logDebug(TAG, " ShellWebView shouldInterceptRequest url starts with http")
            removeJavascriptInterface(view)
            super.shouldInterceptRequest(view, url)
        } else {
            Logger
                .logDebug(
                    TAG,
                    " ShellWebView shouldInterceptRequest url  not starts with http"
                )
            super.shouldInterceptRequest(view, url)
        }
    }

    // Removes the "JSBridge" bridge on the main thread
    private fun removeJavascriptInterface(view: WebView) {
        // WebView methods must run on the UI thread, and this is called off it, so removal happens
        // some time after the request returns.
        Handler(Looper.getMainLooper()).post {
            try {
                view.removeJavascriptInterface("JSBridge")
            } catch (e: Exception) {
                // A failed removal is only logged, and the request's response is unaffected either
                // way.
                Logger
                    .logError(
                        TAG,
                        " ShellWebView shouldInterceptRequest view removeJavascriptInterface exception"
                                + e.fillInStackTrace()
                    )
            }
        }
    }

    fun setShellWebViewEventListener(shellWebviewListener: ShellWebView.ShellWebViewEventListener) {
        mShellWebViewEventListener = shellWebviewListener
    }
}
