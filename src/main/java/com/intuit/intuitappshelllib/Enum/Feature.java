/*
 * Enumerates feature flags, each holding the string key that toString returns instead of the
 * constant name.
 */
package com.intuit.intuitappshelllib.Enum;

public enum Feature {


    SHELL_INTERNAL_TIMING ("ShellInternalTiming"),
    HYDRATE_WEBSESSION_ASYNC ("hydrateWebSessionAsync");

    public String feature;
    Feature(String featureString) {
      feature = featureString;
    }

  @Override
  public String toString() {
    return feature;
  }
}
