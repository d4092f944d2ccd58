package com.intuit.intuitappshelllib;

/**
 * Shell log levels, lowest first; the Logger drops messages below the level set.
 */
public enum LogLevel {
    /**
     * Order matters: Logger compares ordinals, so a new level goes where its severity fits.
     */
    DEBUG,
    INFO,
    WARN,
    ERROR
}
