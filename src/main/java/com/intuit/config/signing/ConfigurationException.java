package com.intuit.config.signing;

/**
 * Signed configuration could not be set up, loaded or read.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * cause keeps the key parsing, URL or Gson exception behind the message.
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
