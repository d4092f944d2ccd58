// Stand-in for the AppDynamics agent (not served by the registry): keeps the configuration, user data and
// breadcrumbs in memory; nothing is sent anywhere.
package com.appdynamics.eumagent.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Instrumentation {
    private static AgentConfiguration configuration;
    private static final Map<String, String> USER_DATA = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private Instrumentation() {
    }

    public static void start(AgentConfiguration config) {
        configuration = config;
    }

    public static boolean isStarted() {
        return configuration != null;
    }

    public static void setUserData(String key, String value) {
        USER_DATA.put(key, value);
    }

    public static Map<String, String> getUserData() {
        return USER_DATA;
    }

    public static void leaveBreadcrumb(String message) {
        record("breadcrumb", message);
    }

    static void record(String kind, String text) {
        if (configuration != null) {
            EVENTS.add(kind + ": " + text);
        }
    }

    public static List<String> getEvents() {
        return EVENTS;
    }
}
