package com.intuit.intuitappshelllib.Logging;

import com.intuit.logging.IntuitLogging;

/**
 * Receives the configured remote logger, or null when it could not be configured.
 */
public interface OnConfigurationListener {
    /**
     * Called once for each getLoggingLogger call, before that call returns; the argument may be
     * null.
     */
    void onComplete(IntuitLogging intuitLogging);
}
