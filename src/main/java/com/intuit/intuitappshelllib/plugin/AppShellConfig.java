package com.intuit.intuitappshelllib.plugin;

import java.util.ArrayList;

// Java Model Class for Appshell Configuration JSON
public class AppShellConfig {

    public String appName;

    public String navigationRoot;

    /**
     * Holds one entry for each plugin listed in the configuration.
     */
    public ArrayList<PluginConfig> pluginsConfig;

}
