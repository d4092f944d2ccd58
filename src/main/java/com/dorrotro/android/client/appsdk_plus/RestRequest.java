/*
 * Models a request body that chained setters build and Gson turns into a JsonObject. toJSON
 * serializes the object and fromJSON rebuilds it from JSON. Both register a SessionData adapter
 * that treats session data as a flat string map. Neither Gson instance calls
 * excludeFieldsWithoutExposeAnnotation, so @Expose does not filter fields. Gson leaves out null
 * fields by default, so only set values reach the JSON. Parse failures become AppSDKException with
 * FAILURE.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RestRequest implements Cloneable {
    @Expose
    public String operation;
    @Expose
    public String oobStatusHandle;
    @Expose
    public String userName;
    @Expose
    public String nnlData;
    @Expose
    public String oobRefId;
    @Expose
    public String handle;
    @Expose
    public String message;
    @Expose
    public JsonObject optionsData;
    @Expose
    public OobMode oobMode;
    @Expose
    public Transaction transaction;
    @Expose
    public String additionalData;
    @Expose
    public String protocolFamily;
    @Expose public Map<String, String> sessionData;
    public String id;

    public RestRequest() {

    }

    @Override
    public RestRequest clone() {
        RestRequest dst;
        try {
            dst = (RestRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AppSDKException(ResultType.FAILURE, "Cloning failed");
        }
        return dst;
    }

    public RestRequest setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
        return this;
    }

    public RestRequest setCorrelationId(String correlationId) {
        this.id = correlationId;
        return this;
    }

    public RestRequest setHandle(String handle) {
        this.handle = handle;
        return this;
    }

    public RestRequest setNnlData(String nnlData) {
        this.nnlData = nnlData;
        return this;
    }

    /**
     * Replaces any earlier oobMode; for example, setOobMode(true, false) serializes as
     * "oobMode":{"qr":true,"rawData":false}.
     */
    public RestRequest setOobMode(boolean qr, boolean rd) {
        this.oobMode = new OobMode();
        this.oobMode.qr = qr;
        this.oobMode.rawData = rd;
        return this;
    }

    public RestRequest setOobRefId(String oobRefId) {
        this.oobRefId = oobRefId;
        return this;
    }

    public RestRequest setOobStatusHandle(String oobStatusHandle) {
        this.oobStatusHandle = oobStatusHandle;
        return this;
    }

    public RestRequest setOperation(String operation) {
        this.operation = operation;
        return this;
    }


    public RestRequest setOptionsData(JsonObject options) {
        this.optionsData = options;
        return this;
    }

    public RestRequest setProtocolFamily(String protocolFamily) {
        this.protocolFamily = protocolFamily;
        return this;
    }

    /**
     * Null is rejected with FAILURE; the value is stored in the "message" field.
     */
    public RestRequest setRequest(String message) {
        if (message == null) {
            throw new AppSDKException(ResultType.FAILURE);
        }
        this.message = message;
        return this;
    }

    /**
     * A null id leaves any earlier transaction in place; a non-null one produces
     * "transaction":{"id":...}.
     */
    public RestRequest setTransactionId(String transactionId) {
        if (transactionId != null) {
            this.transaction = new Transaction();
            this.transaction.id = transactionId;
        }
        return this;
    }

    /**
     * For example, a QRCodeSession poll with only operation and handle set gives
     * {"operation":"STATUS_OOB_REG","oobStatusHandle":...}, because the null fields are omitted.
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
            return gson.toJsonTree(this, RestRequest.class).getAsJsonObject();
        } catch (JsonParseException e) {
            throw new AppSDKException(ResultType.FAILURE, "Failed while converting to json.");
        }
    }

    /**
     * JSON keys with no matching field are ignored, and fields absent from the JSON stay null.
     */
    public static RestRequest fromJSON(JsonObject jsonObject) {
        JsonDeserializer<SessionData> deserializer = new JsonDeserializer<SessionData>() {
            @Override
            public SessionData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                Type mapType = new TypeToken<HashMap<String, String>>() {
                }.getType();
                // Reads the element as string pairs and copies them into a new SessionData through
                // putAll.
                HashMap<String, String> map = new Gson().fromJson(json, mapType);
                SessionData ret = new SessionData();
                ret.putAll(map);
                return ret;
            }
        };

        Gson gson;
        try {
            gson = new GsonBuilder().registerTypeAdapter(SessionData.class, deserializer).create();
            return gson.fromJson(jsonObject, RestRequest.class);
        } catch (JsonParseException e) {
            throw new AppSDKException(ResultType.FAILURE, "Failed while converting from json.");
        }
    }

    public static class OobMode {
        @Expose
        public boolean qr;
        @Expose
        public boolean rawData;
    }

    public static class Transaction {
        @Expose
        public String id;
    }
}
