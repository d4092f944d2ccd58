/*
 * Five levels, each with an intLevel that level filtering compares, so a WARN threshold (5) admits
 * WARN, ERROR and FATAL.
 */
package com.intuit.logging;

public enum LogLevel {

    DEBUG(3, 20),
    INFO(4, 30),
    WARN(5, 50),
    ERROR(6, 60),
    FATAL(7, 90);

    private final int intLevel;
    private final int severity;

    LogLevel(int intLevel, int severity) {

        this.intLevel = intLevel;
        this.severity = severity;
    }

    public int intLevel() {

        return intLevel;
    }

    public int getSeverity() {
        return severity;
    }

}
