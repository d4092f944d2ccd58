package com.intuit.intuitappshelllib.webviewclient

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.intuit.intuitappshelllib.Logger

/**
 * Adds request screening on top of SafeWebViewClient. Any request with the scheme "http" triggers
 * removal of the "JSBridge" bridge. The request itself still loads through the default handler
 * in both branches.
 */
class UnSafeWebViewClient : SafeWebViewClient() {
    companion object {
        private const val TAG = "UnSafeWebViewClient"
    }

    @Synchronized
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // The scheme is read only on API 23 and above. Below that it is treated as null, so the
        // bridge is never removed there.
        return if ((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) request.url?.scheme else null) == "http") {
            Logger.logDebug(TAG, " ShellWebView shouldInterceptRequest request scheme  http")
            removeJavascriptInterface(view)
            super.shouldInterceptRequest(view, request)
        } else {
            Logger.logDebug(TAG, " ShellWebView shouldInterceptRequest request scheme not http")
            super.shouldInterceptRequest(view, request)
        }
    }

    // Removes the "JSBridge" bridge on the main thread
    private fun removeJavascriptInterface(view: WebView) {
        // shouldInterceptRequest runs off the main thread, but WebView methods must be called on
        // the main thread, so the removal is posted.
        Handler(Looper.getMainLooper()).post {
            try {
                view.removeJavascriptInterface("JSBridge")
            } catch (e: Exception) {
                Logger
                    .logError(
                        TAG,
                        " ShellWebView shouldInterceptRequest view removeJavascriptInterface exception"
                                + e.fillInStackTrace()
                    )
            }
        }
    }
}
