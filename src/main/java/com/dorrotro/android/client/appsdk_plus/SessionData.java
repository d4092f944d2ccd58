/*
 * Keeps session values, mostly cookies, as strings in one HashMap, where a later put for a key
 * replaces the earlier value. putCookies reads cookie headers and keeps only the sticky keys.
 * getCookies rebuilds a single Cookie-style string from the map. getMap returns a copy, which the
 * JSON serializers in RestRequest and RestResponse write out.
 */
package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData {
    public final HashMap<String, String> values = new HashMap<>();

    /**
     * Example: "SID=abc; Path=/" with sticky keys ["SID"] is cut at ";" to "SID=abc" and stored as
     * SID -> abc. A cookie with no "=", or one ending in "=" such as "SID=", is skipped. When ";"
     * is at index 0, the whole string is kept.
     */
    public void putCookies(List<String> cookies, List<String> stickyCookieKeys) {
        for (String cookie : cookies) {
            int idx = cookie.indexOf(";");
            cookie = cookie.substring(0, (idx <= 0 ? cookie.length() : idx));

            idx = cookie.indexOf("=");
            if (idx != -1 && idx != cookie.length() - 1) {
                String key = cookie.substring(0, idx);
                if (stickyCookieKeys.contains(key)) {
                    String val = cookie.substring(cookie.indexOf("=") + 1, cookie.length());
                    put(key, val);
                }
            }
        }
    }

    public static String stripCookieAttributes(String value) {
        int idx = value.indexOf(";");
        return value.substring(0, idx == -1 ? value.length() : idx);
    }

    public String get(String name) {
        return values.get(name);
    }

    public String getCookieValue(String name) {
        return stripCookieAttributes(get(name));
    }

    /**
     * Entries follow HashMap iteration order, not insertion order. For example, {SID="abc;
     * Path=/", X="1"} can produce "SID=abc; X=1". An empty map gives "".
     */
    public String getCookies() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(stripCookieAttributes(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * Returns a copy, so changing the result does not affect values.
     */
    public Map<String, String> getMap() {
        return new HashMap<>(values);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putAll(HashMap<String, String> map) {
        values.putAll(map);
    }

    /**
     * Each key is stored with put, replacing any existing value; a JSONException from getString
     * propagates to the caller.
     */
    public void putJsonObject(JSONObject jobj) throws JSONException {
        Iterator<String> iter = jobj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            put(key, jobj.getString(key));
        }
    }

    public int size() {
        return values.size();
    }

}
