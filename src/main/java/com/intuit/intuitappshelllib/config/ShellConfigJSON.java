/*
 * Gson maps JSON keys onto these public fields by name, so renaming a field changes which key it
 * reads.
 */
package com.intuit.intuitappshelllib.config;

import com.intuit.intuitappshelllib.util.UrlPerEnv;

import java.util.HashMap;

/**
 * pojo which represents the AppShellCoreConfig.json
 *
 */
public class ShellConfigJSON {


    public String widgetSpecServiceClassName;
    /**
     * Keyed by EnvironmentType name, as getIUSHydrationUrl looks it up.
     */
    public HashMap<String, String> iusHydrationUrl;
    public HashMap<String, String> ttoHydrationUrl;
    public String qboHeaderEdgeType;
    public String qboHeaderEdgeTypeKey;
    public UrlPerEnv qboHydrationUrl;

}
