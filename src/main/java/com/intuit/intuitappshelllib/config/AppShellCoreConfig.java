/*
 * Reads the AppShellCoreConfig.json asset and turns it into a ShellConfigJSON with Gson. Each
 * constructor call reads and parses the file at once and stores the result in a static field, so
 * every instance returns whatever was parsed last.
 */
package com.intuit.intuitappshelllib.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.intuit.intuitappshelllib.util.AppShellFileUtil;

/**
 * This is the /assets/AppShellCoreConfig.json configuration file holder
 *
 */

public class AppShellCoreConfig {

    private static ShellConfigJSON mShellConfigProperties;
    private static ConfigManager mConfigManagerInstance;

    public AppShellCoreConfig(Context pApplicationContext) {
        //Reading Json AppShellCoreConfig.json file
        String anInputJSON = AppShellFileUtil.readFileFromAssets("",
                "AppShellCoreConfig.json", pApplicationContext);

        // A parse failure stores null here, so callers of getShellConfigProperties must check for
        // null, as ConfigManager does.
        mShellConfigProperties = parseAppShellConfigJSON(anInputJSON);
    }


    /**
     * getting AppShellCoreConfig.json values
     *
     */
    public ShellConfigJSON getShellConfigProperties() {
        return mShellConfigProperties;
    }

    /**
     * parse IN-String to extract AppShellCoreConfig.json values
     *
     */
    public static ShellConfigJSON parseAppShellConfigJSON(String inputJSON) {
        ShellConfigJSON configProperties = null;
        Gson parser = new Gson();
        try {
            // Only JsonParseException is caught; when it is thrown, configProperties stays null.
            configProperties = parser.fromJson(inputJSON, ShellConfigJSON.class);
        } catch (JsonParseException exception) {
            // leave the values empty...

        }
        return configProperties;
    }
}
