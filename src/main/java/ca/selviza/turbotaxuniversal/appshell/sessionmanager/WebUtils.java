package ca.selviza.turbotaxuniversal.appshell.sessionmanager;

import android.content.Context;
import android.webkit.CookieManager;

import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;

import java.util.Map;

/**
 * Hands the signed-in session to the web content: the auth headers become cookies of the app's web
 * server, and a sign-in/out starts from an empty cookie jar.
 */
public class WebUtils {

    public static void setAuthTokens(Map<String, String> authHeaders, Context context) {
        // With no headers or no context, nothing is set and any existing cookies stay.
        if (authHeaders == null || context == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String url = Configuration.getTTUWebServer(context);
        for (Map.Entry<String, String> header : authHeaders.entrySet()) {
            // Each header becomes one name=value cookie for the web server URL, so the page sends
            // it back with its requests.
            cookieManager.setCookie(url, header.getKey() + "=" + header.getValue());
        }
        // Writes the cookies to storage now instead of at the WebView's next periodic save.
        cookieManager.flush();
    }

    public static void clearAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback: the removal runs asynchronously with no completion signal.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
