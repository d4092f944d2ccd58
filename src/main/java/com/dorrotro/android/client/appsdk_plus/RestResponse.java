/*
 * Models server replies, holds status-code constants as strings, and converts between JsonObject
 * and RestResponse with Gson. fromJSON(String) parses raw text, unwraps an error envelope, and
 * hands the object to fromJSON(JsonObject). That method fills the fields and rebuilds sessionData
 * through a custom SessionData deserializer. QRCodeSession reads statusCode and id from the
 * result. Unlike RestRequest, parse failures here become SERVER_ERROR.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;

public class RestResponse {

    /**
     * Compared as strings; QRCodeSession switches on the success and cancel codes.
     */
    public final static String UAF_SUCCESS_STATUS_CODE = "4000";
    public final static String UAF_UVI_NOT_MATCH_STATUS_CODE = "4001";
    public final static String UAF_SUCCESS_OPTIONAL_CHECK = "4002";
    public final static String UAF_REG_NOTFOUND_STATUS_CODE = "4400";
    public final static String UAF_NO_REGISTRATIONS_STATUS_CODE = "4430";
    public final static String UAF_CANCEL_STATUS_CODE = "4450";
    private final static String TAG = RestResponse.class.getSimpleName();

    @Expose
    public String statusCode;
    @Expose
    public JsonObject additionalInfo;
    @Expose
    public ModeResult modeResult;
    @Expose
    public String id;
    /**
     * Typed as SessionData, so the deserializer registered in fromJSON builds it from a JSON
     * object of string pairs.
     */
    @Expose
    public SessionData sessionData;
    @Expose
    public String userName;
    @Expose
    public String message;
    @Expose
    public String additionalData;
    @Expose
    public String returnURL;
    @Expose
    public String oobStatusHandle;
    @Expose
    public JsonArray registrations;
    @Expose
    public String finishServerUrl;

    public RestResponse() {

    }

    public String getAdditionalData() {
        return additionalData;
    }

    public JsonObject getAdditionalInfo() {
        return additionalInfo;
    }

    public String getMessage() {
        return message;
    }

    public JsonArray getRegistrations() {
        return registrations;
    }

    /**
     * Get url decoded returnUrl
     *
     * @return the url decoded returnUrl
     */
    public String getDecodedReturnUrl() {
        // Returns null when returnURL is absent. URLDecoder turns "+" into a space and decodes %XX
        // escapes, so "a%2Fb+c" becomes "a/b c".
        String ret = null;
        try {
            if (returnURL != null) {
                ret = URLDecoder.decode(returnURL, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new AppSDKException(ResultType.SERVER_ERROR, "failed to decode returnURL.");
        }
        return ret;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getFinishServerUrl() {
        return finishServerUrl;
    }

    /**
     * Session data is written as the copied map from getMap, and null fields are omitted by Gson's
     * default settings.
     */
    public JsonObject toJSON() {
        JsonSerializer<SessionData> jsonSerializer = new JsonSerializer<SessionData>() {
            @Override
            public JsonElement serialize(SessionData src, Type typeOfSrc, JsonSerializationContext context) {
                return new Gson().toJsonTree(src.getMap(), HashMap.class);
            }
        };
        Gson gson;
        try {
            gson = new GsonBuilder().registerTypeAdapter(SessionData.class, jsonSerializer).create();
            return gson.toJsonTree(this, RestResponse.class).getAsJsonObject();
        } catch (JsonParseException e) {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }
    }

    /**
     * Fields missing from the JSON stay null, so callers check statusCode for null, as
     * QRCodeSession does.
     */
    public static RestResponse fromJSON(JsonObject jsonObject) {
        JsonDeserializer<SessionData> deserializer = new JsonDeserializer<SessionData>() {
            @Override
            public SessionData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                Type mapType = new TypeToken<HashMap<String, String>>() {
                }.getType();
                // Each string pair is copied into a fresh SessionData, so the result does not
                // share the parsed map.
                HashMap<String, String> map = new Gson().fromJson(json, mapType);
                SessionData ret = new SessionData();
                ret.putAll(map);
                return ret;
            }
        };

        Gson gson;

        try {
            gson = new GsonBuilder().registerTypeAdapter(SessionData.class, deserializer).create();

            return gson.fromJson(jsonObject, RestResponse.class);
        } catch (JsonParseException e) {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }
    }

    /**
     * Carries the out-of-band payload as the server sends it, either a QR image string in qrCode
     * or rawData.
     */
    public static class ModeResult {
        @Expose
        public QrCode qrCode;
        @Expose
        public String rawData;
    }

    public static class QrCode {
        @Expose
        public String qrImage;
    }

    /**
     * An empty string yields a response with every field null instead of an error. If the top
     * level has both "error" and "message", the "message" object is parsed instead. For example,
     * {"error":1,"message":{"statusCode":"4450"}} gives statusCode "4450".
     */
    public static RestResponse fromJSON(String jsonResponse) {
        if (jsonResponse.isEmpty()) return new RestResponse();

        try {
            JsonParser parser = new JsonParser();
            JsonObject el = parser.parse(jsonResponse).getAsJsonObject();
            if (el.has("error") && el.has("message")) {
                el = el.get("message").getAsJsonObject();
            }
            return fromJSON(el);
        } catch (JsonParseException e) {
            throw new AppSDKException(ResultType.SERVER_ERROR);
        }
    }

}
