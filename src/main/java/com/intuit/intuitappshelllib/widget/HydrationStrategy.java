/*
 * Names how a widget is hydrated, and Gson reads either the lowercase names or the listed
 * capitalised alternates. fromValue treats null or empty input as none but returns null for any
 * other unknown string, so callers must handle both outcomes.
 */
package com.intuit.intuitappshelllib.widget;

import com.google.gson.annotations.SerializedName;

public enum HydrationStrategy {

    @SerializedName(value = "qbo", alternate = "QBO")
    qbo(0),

    @SerializedName(value = "ius", alternate = "IUS")
    ius(1),

    @SerializedName(value = "none", alternate = "None")
    none(2);

    private final int value;

    HydrationStrategy(int value) {
        this.value = value;
    }

    public static HydrationStrategy fromValue(String value) {
        if (value == null || value.equals("")) {
            return HydrationStrategy.none;
        }
        // Matching is case-sensitive: only the exact spellings listed match, so "Qbo" or "NONE"
        // returns null.
        switch (value) {
            case "QBO":
                return HydrationStrategy.qbo;
            case "qbo":
                return HydrationStrategy.qbo;
            case "IUS":
                return HydrationStrategy.ius;
            case "ius":
                return HydrationStrategy.ius;
            case "none":
                return HydrationStrategy.none;
            case "None":
                return HydrationStrategy.none;
            default:
                return null;
        }
    }
}
