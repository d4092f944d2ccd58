/*
 * Receives the applied configuration on success or an error text on failure.
 */
package com.intuit.logging;

import com.intuit.logging.config.ILConfiguration;

/**
 * Result of IntuitLogging.setConfigurationFromJson.
 */
public interface OnSetConfigurationListener {

    void onSuccess(ILConfiguration configuration);

    void onFailure(String error);
}
