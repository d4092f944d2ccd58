package com.intuit.intuitappshelllib.extensions;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * An extension type and the plugin entries registered for it.
 */
public class Extension {
    private final String mType;
    private final List<JsonObject> mData;

    public Extension(String type, List<JsonObject> data) {
        mType = type;
        // The list is kept as given, not copied, so later changes to it show through getData.
        mData = data;
    }

    public String getType() {
        return mType;
    }

    public List<JsonObject> getData() {
        return mData;
    }
}
