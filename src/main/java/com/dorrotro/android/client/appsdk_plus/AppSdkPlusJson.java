/*
 * Defines the JSON message exchanged with the JSON adapter: server configuration, per-call inputs
 * such as session data, policy and transaction ID, and a Method naming the requested operation.
 * deserialize and serialize use Gson with a SessionData adapter that maps it to and from a flat
 * string-to-string object. Neither builder enables excludeFieldsWithoutExposeAnnotation, so the
 * @Expose markers do not limit which fields Gson reads or writes.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.ProtocolType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Class defining the structure of JSON messages used for
 * communication (input and response) in the json adapter
 */
public class AppSdkPlusJson
{
    public static final String API_META_KEY = "API";
    public static final int API_0 = 0;
    public static final int API_1 = 1;

    @Expose public String regServerURL;
    @Expose public String authServerURL;
    /**
     * The constructors replace a null or empty value with AuthType.JSON's name.
     */
    @Expose public String serverAdapter; // defaults to JSON
    @Expose public ProtocolType protocolType;
    @Expose public boolean sendDiscoveryInfo;
    @Expose public int version;

    @Expose public HashMap<String, String> extras;
    @Expose public SessionData sessionData;
    @Expose public List<String> sessionKeys;

    @Expose public String policy;
    @Expose public String aaid;
    @Expose public String appIDUrl;
    @Expose public String transactionID;
    @Expose public JSONObject jsonRegAuthrInfo;

    @Expose public Method method;

    /**
     * The SessionData adapter reads the object as HashMap<String,String> and copies it with
     * putAll, so non-string values are converted or rejected by Gson rather than kept as nested
     * JSON.
     */
    public static AppSdkPlusJson deserialize(String jsonString)
    {
        Gson gson = (new GsonBuilder())
                .registerTypeAdapter(SessionData.class, new JsonDeserializer<SessionData>() {
                    @Override
                    public SessionData deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                        Type mapStrStrType = new TypeToken<HashMap<String, String>>(){}.getType();
                        HashMap<String,String> map = new Gson().fromJson(json, mapStrStrType);
                        SessionData sessData = new SessionData();
                        sessData.putAll(map);
                        return sessData;
                    }
                })
                .create();

        return gson.fromJson(jsonString, AppSdkPlusJson.class);
    }

    /**
     * Writes SessionData as the tree of its getMap(), so it round-trips through deserialize as the
     * same flat map.
     */
    public String serialize() {
        Gson gson = (new GsonBuilder())
                .registerTypeAdapter(SessionData.class, new JsonSerializer<SessionData>() {
                    @Override
                    public JsonElement serialize(SessionData src, Type type, JsonSerializationContext jsonSerializationContext) {
                        return new Gson().toJsonTree(src.getMap(), HashMap.class);
                    }
                })
                .create();
        return gson.toJson(this, AppSdkPlusJson.class);
    }

    public AppSdkPlusJson(String regServerURL,
                             String authServerURL,
                             String serverAdapter,
                             boolean sendDiscoveryInfo) {
        this.regServerURL = regServerURL;
        this.authServerURL = authServerURL;
        this.serverAdapter = serverAdapter;
        this.sendDiscoveryInfo = sendDiscoveryInfo;

        if(this.serverAdapter == null || this.serverAdapter.isEmpty())
        {
            this.serverAdapter = AuthType.JSON.name(); // by default;
        }
    }

    /**
     * The config's restClientParams fills serverAdapter, and apart from the four constructor
     * values only protocolType is copied; remote and every per-call field stay at their defaults.
     */
    public AppSdkPlusJson(AppSdkPlusConfig appSdkPlusConfig)
    {
        this(appSdkPlusConfig.regServerURL, appSdkPlusConfig.authServerURL, appSdkPlusConfig.restClientParams, appSdkPlusConfig.sendDiscoveryInfo);
        this.protocolType = appSdkPlusConfig.protocolType;
    }

    /**
     * Selects which operation a message requests; most constants share a name with an AppSDKPlus
     * method.
     */
    public enum Method {register, authenticate, transact, checkRegPossible, checkAuthPossible, checkTransPossible, manageRegistrations, receiveRegistrationList, deregister, clearLocalRegistrations}
}
