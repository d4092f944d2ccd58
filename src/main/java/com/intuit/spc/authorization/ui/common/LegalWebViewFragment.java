/*
 * Shows the URL passed under DefensiveURLSpan.ARG_URL inside an in-app WebView. The fragment
 * instance is retained, but a new view is inflated for each view lifecycle and startWebView then
 * loads the URL into it. The WebViewClient logs resource loads, page completion and errors,
 * reports runtime exceptions to instrumentation before rethrowing them, and keeps link navigation
 * inside the same WebView. The back button pops the parent back stack.
 */
package com.intuit.spc.authorization.ui.common;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.util.FragmentExtensions;

public class LegalWebViewFragment extends BaseAuthorizationClientActivityFragment {

    private View mFragmentView;
    private String mUrl;
    private WebView mWebView;

    /**
     * Android recreates fragments through a public no-argument constructor, so the URL has to come
     * from the arguments bundle rather than from constructor parameters.
     */
    public LegalWebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes; mFragmentView and mWebView are
        // released in onDestroyView and recreated with the view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The URL is read again on every view creation, so it always comes from the arguments that
        // DefensiveURLSpan set.
        mUrl = getArguments().getString(DefensiveURLSpan.ARG_URL);

        // Inflate the layout for this fragment
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.legal_webview, container, false);
            mWebView = (WebView) mFragmentView.findViewById(R.id.legal_webView);
        }

        // Because a fresh WebView is created with each view, the page is loaded again after a
        // configuration change.
        startWebView(mUrl);

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView = null;
        mFragmentView = null;
    }

    /**
     * mWebView must already be set, so this works only between onCreateView and onDestroyView.
     */
    public void startWebView(String url) {
        WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.getInstance().logDebug("onLoadResource - " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                try {
                    // The newer callback forwards to the legacy overload, so both report errors in
                    // one log format.
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                } catch (RuntimeException e) {
                    // Instrumentation is told about the crash, and the exception is then rethrown
                    // so WebView behaviour is unchanged.
                    InstrumentationCallbacks.webViewCrashed(this, e);
                    throw e;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    String errorLog = "";
                    // Example log: "Failed to load page! errorCode=-2, description=...,
                    // failingUrl=..." with the values received.
                    errorLog += "Failed to load page! errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl;

                    Logger.getInstance().logError(errorLog);
                } catch (RuntimeException e) {
                    InstrumentationCallbacks.webViewCrashed(this, e);
                    throw e;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String requestUrl = request.getUrl().toString();
                        String errorMsg = "Failed to load page! statusCode=" + errorResponse.getStatusCode() + ", reason=" + errorResponse.getReasonPhrase() + ", requestUrl=" + requestUrl;
                        Logger.getInstance().logError(errorMsg);

                    }
                    // Below API 23 only the response itself is logged
                    else {
                        String errorMsg = "onReceivedHttpError() - Failed to load page! " + errorResponse.toString();
                        Logger.getInstance().logError(errorMsg);
                    }
                } catch (RuntimeException e) {
                    InstrumentationCallbacks.webViewCrashed(this, e);
                    throw e;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Instrumentation is notified before the try block, so it records the finished
                // page even if logging throws.
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
                try {
                    Logger.getInstance().logDebug("webview - onPageFinished(); URL=" + url);
                } catch (RuntimeException e) {
                    InstrumentationCallbacks.webViewCrashed(this, e);
                    throw e;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String requestUrl = request.getUrl().toString();

                // The request-based overload delegates to the string overload, so both go through
                // the same handling.
                return shouldOverrideUrlLoading(view, requestUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Logger.getInstance().logDebug("overriding URL=" + url);

                    // Keep navigation inside this web view instead of handing it to a browser
                    InstrumentationCallbacks.loadUrlCalled(view);
                    view.loadUrl(url);

                    // Returning true tells the WebView that the host has handled the URL; the
                    // loadUrl call above performs the actual navigation.
                    return true;
                } catch (RuntimeException e) {
                    InstrumentationCallbacks.webViewCrashed(this, e);
                    throw e;
                }
            }
        };

        // JavaScript and DOM storage are enabled so that scripted pages can run; the wide viewport
        // setting makes the WebView honour the page's viewport meta tag.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // The client is attached before loadUrl, so the first page load already reports to these
        // callbacks.
        mWebView.setWebViewClient(mWebViewClient);
        InstrumentationCallbacks.loadUrlCalled(mWebView);
        mWebView.loadUrl(url);
    }

    /**
     * Called after the Back Button has been pressed.
     */
    @Override
    public void backButtonClicked(ImageButton backButton) {

        // Pop this fragment from the parent back stack
        FragmentExtensions.safePopParentBackStack(this);
    }
}
