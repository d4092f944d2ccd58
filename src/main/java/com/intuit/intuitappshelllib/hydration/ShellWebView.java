package com.intuit.intuitappshelllib.hydration;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.webviewclient.SafeWebViewClient;
import com.intuit.intuitappshelllib.webviewclient.UnSafeWebViewClient;
import com.intuit.intuitappshelllib.webviewclient.WebViewClientBelowM;

/**
 * A WebView with JavaScript and DOM storage on. Its client class is chosen by API level and the
 * cleartext policy, and page events go to one listener.
 */
public class ShellWebView extends WebView {
    private final String TAG = ShellWebView.class.getSimpleName();

    /**
     * Kept so setContext can replace the base context after construction.
     */
    private MutableContextWrapper mContextWrapper;

    private WebViewClient mWebViewClient;


    private ShellWebViewEventListener mShellWebViewEventListener;

    private UnSafeWebViewClient unSafeWebViewClient;
    private SafeWebViewClient safeWebViewClient;
    private WebViewClientBelowM webViewClient;

    public ShellWebView(MutableContextWrapper context) {
        super(context);
        this.mContextWrapper = context;
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);

        // setting webview's user agent from the app config
        this.getSettings().setUserAgentString(ConfigManager.getInstance().getAppConfig().getUserAgent(this.getSettings().getUserAgentString()));

        this.getSettings().setJavaScriptEnabled(true);

        // Log console messages on older versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    try {
                        Log.d("MyApplication", cmsg.message() + " -- From line "
                                + cmsg.lineNumber() + " of "
                                + cmsg.sourceId());
                    } catch (RuntimeException e) {
                        InstrumentationCallbacks.webViewCrashed(this, e);
                        throw e;

                    }
                    return true;
                }
            });

        }
        this.getSettings().setDomStorageEnabled(true);
        // Must run in the constructor, before setShellWebViewEventListener, which only forwards to
        // the client created here.
        this.mWebViewClient = getWebViewClientByVersion();
        this.setWebViewClient(mWebViewClient);
    }

    public void setShellWebViewEventListener(ShellWebViewEventListener shellWebViewEventListener) {
        this.mShellWebViewEventListener = shellWebViewEventListener;
        // Exactly one of the three client fields is non-null, so this forwards to that client
        // only. Set the listener after construction, since the clients start without one.
        if (unSafeWebViewClient != null){
            unSafeWebViewClient.setShellWebViewEventListener(this.mShellWebViewEventListener);
        } else if(safeWebViewClient != null ) {
            safeWebViewClient.setShellWebViewEventListener(this.mShellWebViewEventListener);
        } else if(webViewClient != null) {
            webViewClient.setShellWebViewEventListener(this.mShellWebViewEventListener);
        }
    }

    @Override
    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    /**
     * This is update Activity context for {@link MutableContextWrapper}
     * @param context Activity Context
     */
    public void setContext(Context context) {
        // A null context is ignored and the previous base context is kept.
        if (context != null)
            this.mContextWrapper.setBaseContext(context);
    }

    WebViewClient getWebViewClientByVersion() {
        // On API level 23 and up, the client depends on whether the network security policy
        // permits cleartext. Below 23, a single client is used.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted()) {
                unSafeWebViewClient = new UnSafeWebViewClient();
                return unSafeWebViewClient;
            }else{
                safeWebViewClient = new SafeWebViewClient();
                return safeWebViewClient;
            }
        }else{
            webViewClient = new WebViewClientBelowM();
            return webViewClient;
        }
    }

    public interface ShellWebViewEventListener {
        /**
         * called when a page starts loading in the WebView.
         * @param view the WebView the page is loading in
         * @param url the URL being loaded
         * @param favicon favicon for the page
         */
        void onPageStarted(WebView view, String url, Bitmap favicon);

        /**
         * called when a page has finished loading successfully..
         * @param url the URL loaded in the WebView
         */
        void onPageFinished(String url);

        /**
         * Report web resource loading error to the host application.
         * @param errorCode Error code
         * @param description Description of error
         * @param url URL which cause the error
         */
        void onHttpError(int errorCode, String description, String url);

        /**
         * Report errors to the host application.
         * @param errorCode Error code
         * @param description Description of error
         * @param url NULL by default or url where error occures
         */
        void onErrors(int errorCode, String description, String url);

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the webView.
         * @param url the URL loaded in the WebView
         * @return true if the event is handled by the host, false if the host application
         * does not want to override the url loading.
         */
        boolean shouldOverrideUrlLoading(String url);
    }
}
