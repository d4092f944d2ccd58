/*
 * Names the two outcomes of a customer interaction; toString returns the lowercase text, so
 * SUCCESS prints as success.
 */
package com.intuit.appshellwidgetinterface.performance;

/**
 * Outcome of a customer interaction.
 */
public enum CIStatus {
    SUCCESS("success"),
    FAILURE("failure");

    private final String value;

    CIStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
