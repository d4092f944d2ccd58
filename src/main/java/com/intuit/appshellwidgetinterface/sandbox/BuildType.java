/*
 * Maps build types to lowercase names; toString returns the name and parse reads one back.
 */
package com.intuit.appshellwidgetinterface.sandbox;

public enum BuildType {
    debug("debug"),
    release("release");

    private final String value;

    BuildType(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive; null for an unknown or null name.
     */
    public static BuildType parse(String value) {
        for (BuildType type : values()) {
            // For example, Release or RELEASE both return release.
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
