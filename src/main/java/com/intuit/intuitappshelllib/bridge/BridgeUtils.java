/*
 * Turns the JSON text sent by page scripts into BridgeMessage objects. parseBridgeMessage makes a
 * JSONObject from the string, populateBridgeMessage copies the known keys into a BridgeMessage,
 * and the populateMap overloads flatten an object's top-level entries into a map of strings.
 * Missing keys give empty strings or empty maps, not nulls, and bad input is logged rather than
 * thrown.
 */
package com.intuit.intuitappshelllib.bridge;

import android.text.TextUtils;

import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeUtils {
    private static final String TAG = "BridgeUtils";

    public static JSONObject parseBridgeMessage(String messageJSONStr) {
        if (TextUtils.isEmpty(messageJSONStr)) {
            return null;
        }
        JSONObject bridgeMsgJSON = null;
        try {
            bridgeMsgJSON = new JSONObject(messageJSONStr);
        } catch (JSONException e) {
            // Malformed JSON is logged and null is returned; callers treat null as an invalid
            // message.
            Logger.logError("TAG", e.toString());
        }
        return bridgeMsgJSON;
    }

    public static BridgeMessage populateBridgeMessage(JSONObject bridgeMsgJSON) {
        BridgeMessage bridgeMsg = null;

        if (bridgeMsgJSON != null) {
            bridgeMsg = new BridgeMessage();
            // optString returns "" for a missing key, so a message without callbackID or command
            // carries empty strings here.
            bridgeMsg.category = bridgeMsgJSON.optString("category");
            bridgeMsg.command = bridgeMsgJSON.optString("command");
            // A missing context or payload, or one that is not an object, becomes an empty map
            // because populateMap accepts null.
            bridgeMsg.context = populateMap(bridgeMsgJSON.optJSONObject("context"));
            bridgeMsg.payload = populateMap(bridgeMsgJSON.optJSONObject("payload"));
            bridgeMsg.callbackID = bridgeMsgJSON.optString("callbackID");
        }
        return bridgeMsg;
    }

    // Flattens the top-level entries of the object into a map of string values.
    public static Map<String, Object> populateMap(
            JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();

        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested values become their JSON text: {"n":5,"o":{"a":1}} gives "5" for n and
                // {"a":1} for o.
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
        }
        return map;
    }

    public static Map<String, Object> populateMap(
            String jsonString) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Text that fails to parse is logged, and the empty map created above is returned instead.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            map = populateMap(jsonObject);
        } catch (JSONException e) {
            Logger.logError(TAG, "BridgeUtils: jsonString : "
                    + jsonString + " exception.");
        }
        return map;
    }
}
