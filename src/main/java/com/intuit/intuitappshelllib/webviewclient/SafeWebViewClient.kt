/*
 * Forwards WebView navigation callbacks to one optional ShellWebView.ShellWebViewEventListener,
 * which every override reads from a single field. Each callback first runs the WebViewClient
 * default, then logs and notifies the listener. With no listener set, only the defaults run, and
 * shouldOverrideUrlLoading returns false. Error and HTTP error callbacks report only when the
 * request URL equals the WebView's current URL, so failures of other resources on the page are
 * dropped.
 */
package com.intuit.intuitappshelllib.webviewclient

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.intuit.intuitappshelllib.Logger
import com.intuit.intuitappshelllib.hydration.ShellWebView

open class SafeWebViewClient : WebViewClient() {
    companion object {
        private const val TAG = "WebViewClient"
    }

    /**
     * Null until setShellWebViewEventListener runs, and it can be set back to null, which stops
     * all forwarding.
     */
    private var mShellWebViewEventListener: ShellWebView.ShellWebViewEventListener? = null
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mShellWebViewEventListener != null) {
            Logger.logDebug(TAG, " ShellWebView >= onReceivedError ")
            val url = request.url.toString()
            // Checking if erring url is the same as current url
            if (view.url == url) {
                Logger.logDebug(
                    TAG, "[onReceivedError]: ERROR: " + error.errorCode
                            + "Url : " + request.url.toString()
                            + " Error description : " + error.description
                )
                // Example: a failing image request is skipped because its URL differs from
                // view.url, while a failure of the page address itself reaches onErrors with the
                // WebResourceError code and its description as text.
                mShellWebViewEventListener?.onErrors(
                    error.errorCode,
                    error.description.toString(),
                    request.url.toString()
                )
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // This has no API level check, so below M the listener still hears page-finish but none of
        // the other events.
        if (mShellWebViewEventListener != null) {
            Logger.logDebug(TAG, " ShellWebView >= onPageFinished url: $url")
            mShellWebViewEventListener!!.onPageFinished(url)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mShellWebViewEventListener != null) {
            Logger.logDebug(TAG, " ShellWebView >= onReceivedHttpError")
            // Checking if erring url is the same as current url
            if (view.url == request.url.toString()) {
                Logger.logDebug(
                    TAG, "onReceivedHttpError: ERROR: " + errorResponse.statusCode
                            + "Url : " + request.url.toString()
                            + " Error description : " + errorResponse.reasonPhrase
                )
                // Passes the status code, such as 404, with the server's reason phrase and the
                // URL.
                mShellWebViewEventListener?.onHttpError(
                    errorResponse.statusCode,
                    errorResponse.reasonPhrase, request.url.toString()
                )
            }
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mShellWebViewEventListener != null) {
            Logger.logDebug(TAG, " ShellWebView >= onPageStarted url: $url")
            mShellWebViewEventListener?.onPageStarted(view, url, favicon)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Logger.logDebug(TAG, " ShellWebView >= shouldOverrideUrlLoading ")
        // request.url is read only on M and above; below that level the listener decides on an
        // empty string.
        val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) request.url.toString() else ""
        // When the listener returns true, the WebView does not load the URL; false lets it load,
        // and false is also the result when no listener is set.
        return if (mShellWebViewEventListener != null) mShellWebViewEventListener!!.shouldOverrideUrlLoading(url) else false
    }

    fun setShellWebViewEventListener(mShellWebViewEventListener: ShellWebView.ShellWebViewEventListener?) {
        this.mShellWebViewEventListener = mShellWebViewEventListener
    }
}
