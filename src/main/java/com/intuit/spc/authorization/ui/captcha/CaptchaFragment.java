/*
 * Shows a captcha page in a WebView and watches its navigation for the configured redirect URL,
 * which carries either an error, a captcha token or a URL to open in the browser. A token is
 * passed on according to the flow type: it is broadcast for the API flow, or added to the
 * arguments of a sign-in or sign-up background task. Load failures on the captcha page hide the
 * WebView and show a cancel/retry alert, whose buttons come back through onClick. onCreate must
 * run before loadCaptchaPage, because it sets the client and redirect prefix that the load uses.
 * mCaptchaUrl and mNoWebError are written by loadCaptchaPage and read later by the WebView
 * callbacks and the failure handler.
 */
package com.intuit.spc.authorization.ui.captcha;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.FragmentExtensions;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Captcha Fragment is a subclass of Fragment. It loads the captcha page inside a web view.
 */
public class CaptchaFragment extends BaseAuthorizationClientActivityFragment implements AlertDialogFragment.OnClickListener
{
    /**
     * Key for the token extra on the API-flow completion broadcast.
     */
    public static final String ARG_CAPTCHA_TOKEN = "ARG_CAPTCHA_TOKEN";
    public static final String ARG_USERNAME = "ARG_USERNAME";
    public static final String ARG_CAPTCHA_CALLING_CONTEXT = "ARG_CAPTCHA_CALLING_CONTEXT";
    /**
     * Query parameter name used when building the captcha URL; it holds the value from
     * getOfferingId().
     */
    public static final String QUERY_PARAM_OFFERING_ID = "offering_id";
    /**
     * Key that newInstance reads from the configuration bundle to set mCaptchaFlowType.
     */
    public static final String ARG_CAPTCHA_FLOW_TYPE = "captcha_flow_type";
    /**
     * Key under which the token is stored in the arguments passed to the sign-in or sign-up
     * background task.
     */
    public static final String CAPTCHA_TOKEN_HEADER = "intuit_captcha_response";

    /**
     * Query parameter that tells the captcha page where to redirect when it finishes.
     */
    private final String QUERY_PARAM_REDIRECT_URL = "redirect_url";
    /**
     * Query parameter on the redirect URL whose non-empty value is taken as the captcha token.
     */
    private final String CAPTCHA_TOKEN_KEY = "captcha_token";

    /**
     * Fragment tag for the error alert; existingAlert and onClick find the dialog by this tag.
     */
    private final String CAPTCHA_ALERT_TAG = "CaptchaAlertDialog";

    /**
     * Matched by exact string equality, so each page is listed both with and without a trailing
     * slash; a variant with a query or fragment does not match.
     */
    private List<String> CAPTCHA_URLS = Collections.unmodifiableList(Arrays.asList("https://www.google.com/intl/en/policies/privacy/",
            "https://support.google.com/recaptcha/", "https://www.google.com/intl/en/policies/terms/", "https://www.google.com/intl/en/policies/privacy",
            "https://support.google.com/recaptcha", "https://www.google.com/intl/en/policies/terms"));

    /**
     * Taken from the hosting activity in onCreate and used for configuration and for cancelling
     * the sign-in task.
     */
    private AuthorizationClient mAuthorizationClient;
    /**
     * Read once in onCreate; shouldOverrideUrlLoading compares it against the lower-cased URL, so
     * it only matches when it is in lower case itself.
     */
    private String mRedirectUrlPrefix;
    /**
     * Full URL of the last load, query included; handleCaptchaFailure compares failing URLs
     * against it to decide whether to show the alert.
     */
    private String mCaptchaUrl;

    private View mFragmentView;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * Chooses how completeCaptcha and backButtonClicked hand back the result; newInstance sets it
     * from the configuration bundle.
     */
    private CaptchaFlowType mCaptchaFlowType;
    /**
     * Reset to true on each load and set to false when a captcha-page failure shows the alert;
     * onPageFinished reveals the WebView only while it is true, because a failed page still
     * reports that it finished.
     */
    private boolean mNoWebError = true;

    public void setCaptchaFlowType(CaptchaFlowType captchaFlowType) {
        mCaptchaFlowType = captchaFlowType;
    }

    /**
     * Returns null when reading the flow type or setting the arguments throws (for example a
     * serializable of another type), so callers must check the result.
     */
    public static CaptchaFragment newInstance(CaptchaConfiguration captchaConfig) {
        CaptchaFragment captchaFragment = new CaptchaFragment();
        try {
            captchaFragment.setCaptchaFlowType((CaptchaFlowType) captchaConfig.getBundle().getSerializable(ARG_CAPTCHA_FLOW_TYPE));
            captchaFragment.setArguments(captchaConfig.getBundle());
        } catch (Exception exception) {
            Logger.getInstance().logError("Unknown flow type for Captcha; cause: " + exception.getLocalizedMessage());
            captchaFragment = null;
        }

        return captchaFragment;
    }

    /**
     * This fragment allow rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the client from the hosting activity, which has to be available at this point.
        super.onCreate(savedInstanceState);

        mAuthorizationClient = authorizationClientActivityInteraction.getAuthorizationClient();
        mRedirectUrlPrefix = mAuthorizationClient.getConfigurationUtil().getRedirectUrl();
        // Keeps this instance across configuration changes, so mFragmentView and the WebView
        // survive and onCreateView can reuse them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Since this fragment supports rotation, it is possible that the fragment gets re-drawn; we skip the following block
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built, loaded and reported only on first creation; a retained instance
        // returns the same view.
        if (mFragmentView == null){
            // Main view that contains progress bar and webview
            mFragmentView = inflater.inflate(R.layout.captcha_webview, container, false);

            mProgressBar = mFragmentView.findViewById(R.id.captcha_progress);
            mWebView = mFragmentView.findViewById(R.id.webview);

            configureWebView();

            // If an alert with the captcha tag already exists, no load starts here; the user's
            // choice in onClick then either leaves the screen or calls loadCaptchaPage.
            if (existingAlert() == null) {
                loadCaptchaPage();
            }

            Map<MetricsAttributeName, String> attributes = new HashMap<>();
            attributes.put(MetricsAttributeName.SCREEN_ID, "Captcha");
            attributes.put(MetricsAttributeName.EVENT_CATEGORY, "page");

            // Only broadcast CaptchaContext on initial invocation
            Bundle arguments = getArguments();
            if (arguments != null) {
                CaptchaCallingContext captchaContext = (CaptchaCallingContext) arguments.getSerializable(ARG_CAPTCHA_CALLING_CONTEXT);
                if (captchaContext != null) {
                    attributes.put(MetricsAttributeName.CAPTCHA_CONTEXT, captchaContext.name());
                }
            }

            // Sent only inside the first-creation branch, so the page view is not counted again
            // when the view is recreated.
            MetricsEventBroadcaster.broadcastEvent("pageView", attributes, getOfferingId(), getUserIdPseudonym());
        } else {
            // The retained view's client was cleared in onDetach, so set it again.
            configureWebView();
        }

        return mFragmentView;
    }

    @Override
    public void onDetach() {
        // Clearing the client keeps WebView callbacks from touching the fragment while it is
        // detached; onCreateView sets the client again.
        super.onDetach();

        // setting WebViewClient to null so no onPageFinished or any other callbacks invoke in WebViewClient
        mWebView.setWebViewClient(null);
    }

    /**
     * Builds mCaptchaUrl from the configured sign-in captcha URL and starts the load. The redirect
     * URL, the offering ID and the locale are added as query parameters, and the WebView stays
     * hidden until onPageFinished.
     */
    private void loadCaptchaPage() {

        // Set WebView view visibility; View.INVISIBLE to block interactive elements being briefly visible
        mWebView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Get correct url from config and add query params based on context
        mCaptchaUrl = mAuthorizationClient.getConfigurationUtil().getSignInCaptchaUrl();
        // Add redirect URL
        if (CommonUtil.notNullOrEmpty(mRedirectUrlPrefix)) {
            // The redirect prefix is appended as it is, without URL encoding.
            mCaptchaUrl += "?" + QUERY_PARAM_REDIRECT_URL + "=" + mRedirectUrlPrefix;
        }
        // Add offering ID
        if (CommonUtil.notNullOrEmpty(getOfferingId())) {
            // The offering ID starts the query only when no redirect parameter was added before
            // it.
            String joinString = CommonUtil.notNullOrEmpty(mRedirectUrlPrefix) ? "&" : "?";
            mCaptchaUrl += joinString + QUERY_PARAM_OFFERING_ID + "=" + getOfferingId();
        }
        // Add locale
        Locale currentLocale = Locale.getDefault();
        // The locale is always appended with '&'. For example, en_US becomes "en-us".
        mCaptchaUrl += "&locale=" + currentLocale.toString().replace("_", "-").toLowerCase();

        // Clears the failure flag of an earlier attempt so that a retry can show the page again.
        mNoWebError = true;

        // Notifies the monitoring agent before the load starts.
        InstrumentationCallbacks.loadUrlCalled(mWebView);
        mWebView.loadUrl(mCaptchaUrl);

    }

    /**
     * Enables JavaScript, DOM storage and overview scaling, and installs a client that logs loads,
     * reports failures and intercepts redirects. It is called on first creation and again on
     * reuse, because onDetach clears the client.
     */
    private void configureWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Needed for sessionStorage
        webSettings.setDomStorageEnabled(true);
        // Scale html content to the size of the webview
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.getInstance().logDebug("onLoadResource - " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.getInstance().logDebug("onPageStarted - " + url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Each callback reports a RuntimeException to the monitoring agent and rethrows
                // it, so the crash is recorded and not swallowed.
                try {
                    final String description = webResourceError.getDescription().toString();
                    final CharSequence failingUrlCharSequence = webResourceRequest.getUrl().toString();
                    final String failingUrl = failingUrlCharSequence == null ? null : failingUrlCharSequence.toString();
                    // Forwards to the integer-code variant, so both error paths go through the
                    // same logging and failure handling.
                    onReceivedError(webView, webResourceError.getErrorCode(), description, failingUrl);
                } catch (RuntimeException exception) {
                    InstrumentationCallbacks.webViewCrashed(this, exception);
                    throw exception;
                }
            }

            /**
             * Deprecated variant; also invoked by the overload above.
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    Logger.getInstance().logError("Failed to load CAPTCHA page! errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
                    // Passes fromMainFrame as true, so an alert appears only when the failing URL,
                    // with trailing slashes trimmed, equals mCaptchaUrl.
                    handleCaptchaFailure(failingUrl, errorCode, true);
                } catch (RuntimeException exception) {
                    InstrumentationCallbacks.webViewCrashed(this, exception);
                    throw exception;
                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                try {
                    Integer statusCode = null;
                    String statusReason = null;
                    String requestUrl = null;
                    // Status code, reason and URL are read only on API level M and above; below
                    // that they stay null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        statusCode = webResourceResponse.getStatusCode();
                        statusReason = webResourceResponse.getReasonPhrase();
                        requestUrl = webResourceRequest.getUrl().toString();
                        Logger.getInstance().logError("Failed to load CAPTCHA page! statusCode=" + statusCode + ", reason=" + statusReason + ", requestUrl=" + requestUrl);
                    } else {
                        Logger.getInstance().logError("onReceivedHttpError() - Failed to load CAPTCHA page!");
                    }

                    // With a null URL and fromMainFrame true, no alert is shown and only a warning
                    // is logged, so HTTP errors below API level M never show an alert.
                    handleCaptchaFailure(requestUrl, statusCode, true);
                } catch (RuntimeException exception) {
                    InstrumentationCallbacks.webViewCrashed(this, exception);
                    throw exception;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Reported to the agent before the try block, so it runs even when the body
                // throws.
                InstrumentationCallbacks.onPageFinishedCalled(this, webView, url);
                try {
                    Logger.getInstance().logInfo("webview - onPageFinished(); URL=" + url);

                    // The spinner is hidden after every load, but the WebView appears only if no
                    // captcha-page failure was recorded.
                    mProgressBar.setVisibility(View.GONE);
                    if (mNoWebError) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                } catch (RuntimeException exception) {
                    InstrumentationCallbacks.webViewCrashed(this, exception);
                    throw exception;
                }
            }

            /**
             * Request-based variant; delegates to the string-based variant below.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final CharSequence urlCharSequence = request.getUrl().toString();
                final String url = urlCharSequence == null ? null : urlCharSequence.toString();
                // Returning true keeps the WebView from loading the URL; returning false lets it
                // load.
                return shouldOverrideUrlLoading(view, url);
            }

            /**
             * Custom implementation to override the load Url for the given webView,
             * and if the url is the success page then returning the captchaToken
             * back to caller fragment, so that the caller can resume it's flow
             * if the captcha failed then notifying the activity
            **/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try {
                    if (url == null) {
                        Logger.getInstance().logError("Unexpected error: redirect URL is null");
                        // A null URL is passed with fromMainFrame false, so handleCaptchaFailure
                        // shows the alert.
                        handleCaptchaFailure(null, null, false);
                    } else if (url.toLowerCase().startsWith(mRedirectUrlPrefix)) {

                        // The original URL is parsed, not the lower-cased copy, so the token keeps
                        // its case.
                        final Map<String, String> queryParams = parseQueryParams(url);
                        // An error parameter takes precedence: if both error and captcha_token are
                        // present, the flow fails and no token is used.
                        if (queryParams.containsKey("error")) {

                            // handle known errors, show alert
                            Logger.getInstance().logError("CAPTCHA return error:" + queryParams.get("error"));
                            // mCaptchaUrl is passed so that the URL check in handleCaptchaFailure
                            // always matches and the retry alert appears.
                            handleCaptchaFailure(mCaptchaUrl, null, true);

                        } else if (queryParams.containsKey(CAPTCHA_TOKEN_KEY) && CommonUtil.notNullOrEmpty(queryParams.get(CAPTCHA_TOKEN_KEY))) {
                            // get captcha token and complete captcha flow
                            String captchaToken = queryParams.get(CAPTCHA_TOKEN_KEY);
                            Logger.getInstance().logDebug("CaptchaFragment obtained captcha token");

                            Map<MetricsAttributeName, String> attributes = new HashMap<>();
                            attributes.put(MetricsAttributeName.SCREEN_ID, "Captcha");
                            attributes.put(MetricsAttributeName.EVENT_CATEGORY, "api");

                            MetricsEventBroadcaster.broadcastEvent("captcha_success", attributes, getOfferingId(), getUserIdPseudonym());
                            // The event is broadcast before completeCaptcha, which may finish the
                            // activity or pop this fragment.
                            completeCaptcha(captchaToken);
                        } else if (queryParams.containsKey("url")) {
                            // open the URL in the browser as instructed by the CAPTCHA widget
                            Logger.getInstance().logInfo("Opening url=" + queryParams.get("url") + " in browser as instructed by CAPTCHA web widget");
                            // The decoded value of url is opened in an external browser, and the
                            // WebView stays where it was.
                            Uri urlUri = Uri.parse(queryParams.get("url"));
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, urlUri);
                            startActivity(urlIntent);
                        } else {
                            // A redirect without error, a non-empty token or url, for example
                            // "captcha_token=" with an empty value, is loaded by the WebView
                            // itself.
                            return false;
                        }

                    } else if (isCaptchaSupportUrl(url)) {
                        Logger.getInstance().logInfo("Opening url=" + url + " in browser.");
                        Uri urlUri = Uri.parse(url);
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, urlUri);
                        // Support and policy pages listed in CAPTCHA_URLS open in an external
                        // browser instead of inside the captcha WebView.
                        startActivity(urlIntent);
                    } else {
                        // let the webview load other urls
                        Logger.getInstance().logInfo("webview being redirected to url=" + url);
                        return false;
                    }

                    // Reached only by the branches that handled the URL themselves, so the WebView
                    // does not navigate.
                    return true;
                } catch (RuntimeException exception) {
                    InstrumentationCallbacks.webViewCrashed(this, exception);
                    throw exception;
                }
            }
        });
    }

    /**
     * For API_CAPTCHA the token is broadcast and the activity is finished; sign-in and sign-up
     * hand it to a background task; STEP_UP_CAPTCHA and UNKNOWN fall to the default branch and ask
     * the user to sign in again.
     */
    private void completeCaptcha(String captchaToken) {
        // Continue the flow based on the CaptchaFlowType
        switch (mCaptchaFlowType) {
            case API_CAPTCHA:
                // for http client Captcha flow
                Intent captchaCompletedIntent = new Intent("ACTION_RECAPTCHA_COMPLETED");
                captchaCompletedIntent.putExtra(ARG_CAPTCHA_TOKEN, captchaToken);
                authorizationClientActivityInteraction.sendLocalBroadcast(captchaCompletedIntent);
                // Finish activity and dismiss fragment
                authorizationClientActivityInteraction.activityShouldFinish(this);
                break;
            case SIGN_IN_CAPTCHA:
            case SIGN_UP_CAPTCHA:
                executeAsyncBackgroundTask(captchaToken);
                break;
            default:
                authorizationClientActivityInteraction.signInAgain("Unable to resolve CaptchaFlowType", true);
        }
    }

    /**
     * Writes the token into this fragment's own argument bundle, or into a new one when there are
     * none. The task starter receives the bundle along with the target fragment, and then this
     * fragment leaves the parent back stack.
     */
    private void executeAsyncBackgroundTask(String captchaToken) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(CAPTCHA_TOKEN_HEADER, captchaToken);

        // Only SIGN_IN_CAPTCHA and SIGN_UP_CAPTCHA reach this method from completeCaptcha; for any
        // other value no task starts but the back stack is still popped.
        switch (mCaptchaFlowType) {
            case SIGN_IN_CAPTCHA:
                startSignInAsyncBackgroundTaskFragment(arguments, getTargetFragment());
                break;
            case SIGN_UP_CAPTCHA:
                startSignUpAsyncBackgroundTaskFragment(arguments, getTargetFragment());
                break;
        }
        FragmentExtensions.safePopParentBackStack(this);
    }

    /**
     * Checks if captcha support url page
     */
    private boolean isCaptchaSupportUrl(String url) {
        // Compares the whole string, so a URL that differs only in case or in its query gives
        // false.
        for (String captchaUrl: CAPTCHA_URLS) {
            if (captchaUrl.equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the fragment has no context. Otherwise it always broadcasts a
     * captcha_failure metric, and it shows the alert only when the failure belongs to the captcha
     * page itself.
     */
    private void handleCaptchaFailure(final String failingUrl, final Integer errorCode, final boolean fromMainFrame) {
        Context context = getContext();

        if (context == null) {
            Logger.getInstance().logWarn("Captcha Webview page loading error. CaptchaFragment getContext() is null, returning without showing alert.");
            return;
        }

        // For example, "…/captcha//" becomes "…/captcha" before the case-insensitive comparison
        // with mCaptchaUrl.
        final String urlWithoutTrailingSlashes = trimTrailingSlashes(failingUrl);

        {
            final Map<MetricsAttributeName, String> attributes = new HashMap<>();
            attributes.put(MetricsAttributeName.SCREEN_ID, "Captcha");
            attributes.put(MetricsAttributeName.ERROR_DOMAIN, MetricsEventBroadcaster.getErrorDomain(getClass().getPackage()));
            // A null error code, as in redirect errors, is recorded as a null attribute value.
            attributes.put(MetricsAttributeName.ERROR_CODE, errorCode == null ? null : errorCode.toString());
            attributes.put(MetricsAttributeName.ERROR_DESCRIPTION, getString(R.string.webview_error_message_text));
            attributes.put(MetricsAttributeName.EVENT_CATEGORY, "error");
            MetricsEventBroadcaster.broadcastEvent("captcha_failure", attributes, getOfferingId(), getUserIdPseudonym());
        }

        // Only add alert dialog when failing resources are from captcha base url
        // or when url is null and the error is not from the main frame
        if ((urlWithoutTrailingSlashes != null && urlWithoutTrailingSlashes.equalsIgnoreCase(mCaptchaUrl)) ||
                (urlWithoutTrailingSlashes == null && !fromMainFrame)) {
            // Clearing the flag keeps a later onPageFinished from revealing the failed page behind
            // the alert.
            mNoWebError = false;
            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.INVISIBLE);

            // A dialog still showing from an earlier failure is dismissed first, so only one
            // dialog with this tag remains.
            if (existingAlert() != null) {
                existingAlert().dismiss();
            }
            Bundle arguments = new Bundle();
            arguments.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.webview_error_dialog_title_text);
            arguments.putInt("ARG_ALERT_DIALOG_MESSAGE_RES_ID", R.string.webview_error_message_text);
            // The positive button carries the cancel label and the negative button the retry
            // label; onClick relies on this mapping.
            arguments.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.webview_error_cancel_button_text);
            arguments.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.webview_error_retry_button_text);

            authorizationClientActivityInteraction.presentAlertDialog(arguments, this, CAPTCHA_ALERT_TAG);
        } else {
            Logger.getInstance().logWarn("Captcha Webview page loading error. url=" + urlWithoutTrailingSlashes + " No alert shown for resources not belonging to main captcha page.");
        }
    }

    /**
     * Returns null both when no dialog has the tag and when getParentFragmentManager throws
     * because the fragment is not attached.
     */
    private DialogFragment existingAlert() {
        DialogFragment existingAlert = null;
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            existingAlert = (DialogFragment) fragmentManager.findFragmentByTag(CAPTCHA_ALERT_TAG);
        } catch (IllegalStateException exception) {
            Logger.getInstance().log(exception);
        }

        return existingAlert;
    }

    /**
     * Handle dialog buttons
     */
    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, Bundle arguments, int buttonId)
    {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();

            // Acts only on the dialog currently registered under the captcha tag, so clicks from
            // an older or a different dialog are ignored.
            if (fragmentManager.findFragmentByTag(CAPTCHA_ALERT_TAG) == alertDialogFragment) {
                switch (buttonId) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The user cancelled; pop the back stack and return.
                        FragmentExtensions.safePopParentBackStack(this);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Negative is the retry button: the URL is rebuilt and loaded again, which
                        // also resets mNoWebError.
                        loadCaptchaPage();
                        break;
                }
            }
        } catch (IllegalStateException exception) {
            Logger.getInstance().log(exception);
        }
    }

    /**
     * Returns an empty map for a null URL, a URL without a query, or a URL that java.net.URL
     * cannot parse. Keys and values are decoded as UTF-8, so "+" becomes a space; for example
     * "a=1&b&c=x%20y" gives a=1, b="" and c="x y".
     */
    private Map<String, String> parseQueryParams(String url) {
        final Map<String, String> keyValuePairs = new HashMap<>();
        if (url == null) {
            Logger.getInstance().logWarn("Parsing null url");
        } else {
            try {
                final URL parsedUrl = new URL(url);
                final String query = parsedUrl.getQuery();
                if (query == null) {
                    return keyValuePairs;
                }
                for (String pair : query.split("&")) {
                    // A pair without '=' gives idx -1 and is stored as a key with an empty value.
                    // Duplicate keys keep the last
                    // value; for example "a=1&a=2" gives a=2.
                    int idx = pair.indexOf("=");
                    // Only the first '=' splits a pair, so "t=a=b" gives t="a=b".
                    keyValuePairs.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8"), idx < 0 ? "" : URLDecoder.decode(pair.substring(idx+1), "UTF-8"));
                }
            } catch (MalformedURLException | UnsupportedEncodingException e) {
                Logger.getInstance().logError("Failed to parse Malformed URL:" + url);
            }
        }

        return keyValuePairs;
    }

    @Override
    public void backButtonClicked(ImageButton button)
    {
        // Reports the cancel tap before the WebView client is cleared and the screen is left.
        MetricsEventBroadcaster.broadcastEvent("click", new HashMap<MetricsAttributeName, String>(){{
            put(MetricsAttributeName.SCREEN_ID, "Captcha");
            put(MetricsAttributeName.UI_ELEMENT_ID, "Cancel");
            put(MetricsAttributeName.EVENT_CATEGORY, "dom");
        }}, getOfferingId(), getUserIdPseudonym());

        // Detached first so that a redirect arriving during cancellation cannot deliver a token.
        mWebView.setWebViewClient(null);
        // The API flow reports cancellation by broadcast and finishes the activity; every other
        // flow cancels the pending sign-in task and pops the back stack.
        if (CaptchaFlowType.API_CAPTCHA.equals(mCaptchaFlowType)) {
            Intent captchaIntent = new Intent("ACTION_RECAPTCHA_CANCELLED");
            authorizationClientActivityInteraction.sendLocalBroadcast(captchaIntent);

            // Finish activity and dismiss fragment
            authorizationClientActivityInteraction.activityShouldFinish(this);
        } else {
            // Cancel the SignIn async task for SignIn captcha flows
            mAuthorizationClient.cancelSignInViaAccessAsyncTask();
            FragmentExtensions.safePopParentBackStack(this);
        }
    }

    /**
     * Removes every trailing slash, not just one: "a//" becomes "a", "/" becomes "" and null stays
     * null.
     */
    private String trimTrailingSlashes(String str) {
        while (str != null && str.endsWith("/")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Passed through the configuration bundle under ARG_CAPTCHA_FLOW_TYPE; completeCaptcha and
     * backButtonClicked branch on it.
     */
    public enum CaptchaFlowType {
        SIGN_IN_CAPTCHA,
        SIGN_UP_CAPTCHA,
        STEP_UP_CAPTCHA,
        API_CAPTCHA,
        UNKNOWN;
    }

}
