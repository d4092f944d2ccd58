/*
 * Maps deployment environments to lowercase names; toString gives the name and parse reads one
 * back.
 */
package com.intuit.appshellwidgetinterface.sandbox;

public enum Environment {
    DEV("dev"),
    QA("qa"),
    E2E("e2e"),
    PERF("perf"),
    PROD("prod");

    private final String value;

    Environment(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive; null for an unknown or empty name.
     */
    public static Environment parse(String value) {
        for (Environment environment : values()) {
            // A null argument also yields null, since equalsIgnoreCase(null) is false; Qa or QA
            // both give QA.
            if (environment.value.equalsIgnoreCase(value)) {
                return environment;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
