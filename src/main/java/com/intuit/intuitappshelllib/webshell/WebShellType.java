/*
 * Lists the web shell types a contract may name. Gson maps JSON values through @SerializedName and
 * also accepts the listed alternates. fromValue maps strings ignoring case, with "SBG" also giving
 * qbo, and returns null for null or unmatched input.
 */
package com.intuit.intuitappshelllib.webshell;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * The various WebShellTypes that are supported by the contract.
 */
public enum WebShellType {

    @SerializedName(value = "qbo", alternate = {"SBG", "QBO"})
    qbo(0),

    @SerializedName(value = "intuit", alternate = {"Intuit"})
    intuit(2),

    @SerializedName(value = "mint", alternate = {"Mint"})
    mint(3);

    private final int value;

    WebShellType(int value) {
        this.value = value;
    }

    public static WebShellType fromValue(String s) {
        if(s == null) {
            return null;
        }
        switch (s.toUpperCase(Locale.ROOT)) {
            case "QBO":
                return WebShellType.qbo;
            case "SBG":
                return WebShellType.qbo;
            case "INTUIT":
                return WebShellType.intuit;
            case "MINT":
                return WebShellType.mint;
            default:
                return null;
        }
    }
}
