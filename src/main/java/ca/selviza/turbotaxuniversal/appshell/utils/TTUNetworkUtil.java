/*
 * Reads the active network through the platform's deprecated NetworkInfo and WifiManager APIs and
 * reduces it to a code, a subtype name or a Wi-Fi link speed. Each call queries the system afresh,
 * with no caching.
 */
package ca.selviza.turbotaxuniversal.appshell.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network type of the active connection: 0 = none, 1 = wifi, 2 = mobile.
 */
public class TTUNetworkUtil {

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, yields -1.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : -1;
    }

    @SuppressWarnings("deprecation")
    public static String getMobileNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? "" : info.getSubtypeName();
    }

    @SuppressWarnings("deprecation")
    public static int getWifiSpeed(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // The link speed in Mbps as WifiInfo reports it; 0 when the Wi-Fi manager or the
        // connection info is missing.
        return info == null ? 0 : info.getLinkSpeed();
    }
}
