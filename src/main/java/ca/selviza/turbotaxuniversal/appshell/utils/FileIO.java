package ca.selviza.turbotaxuniversal.appshell.utils;

import android.content.Context;

/**
 * File helpers; asset reading is the one of {@link TTUGeneralUtil}.
 */
public class FileIO {

    public static String readFileFromAsset(String name, Context context) {
        // Returns whatever TTUGeneralUtil returns, including on a missing asset.
        return TTUGeneralUtil.readFileFromAssets(name, context);
    }
}
