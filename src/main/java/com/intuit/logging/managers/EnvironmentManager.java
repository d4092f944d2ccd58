/*
 * Checks an environment name with an exact, case-sensitive match against each ILConstants.ENV
 * constant name; a null or unknown name gives false.
 */
package com.intuit.logging.managers;

import com.intuit.logging.ILConstants;

/**
 * Checks environment names against ILConstants.ENV.
 */
public class EnvironmentManager {

    public static boolean isEnvironmentValid(String environment) {
        for (ILConstants.ENV env : ILConstants.ENV.values()) {
            if (env.name().equals(environment)) {
                return true;
            }
        }
        return false;
    }
}
