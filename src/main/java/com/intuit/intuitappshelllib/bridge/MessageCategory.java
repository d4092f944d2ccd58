/*
 * Names the categories a bridge message can carry, each with a fixed integer code. fromValue maps
 * a category string to its constant using an exact, case-sensitive match and returns null for any
 * other string, including null.
 */
package com.intuit.intuitappshelllib.bridge;

import android.text.TextUtils;

public enum MessageCategory {
  analytics (0),
  logging (1),
  notification (2),
  webShellEvent (3),
  widgetEvent (4),
  promise (5),
  help (6),
  data (7),
  actions (8),
  ui (9),
  context (10),
  performance(11),
  extensionAction (12);

    /**
     * The codes run from 0 to 12 in declaration order, so each one equals the constant's ordinal.
     */
    public final int value;

    MessageCategory(int category) {
      this.value = category;
  }

  /**
   * Each name is compared in full, so "Analytics" or "analytics " both return null.
   */
  public static MessageCategory fromValue(String category) {
    if (TextUtils.equals ("analytics", category)) {
      return  analytics;
    }
    if (TextUtils.equals ("logging", category)) {
      return  logging;
    }
    if (TextUtils.equals ("notification", category)) {
      return  notification;
    }
    if (TextUtils.equals ("webShellEvent", category)) {
      return  webShellEvent;
    }
    if (TextUtils.equals ("widgetEvent", category)) {
      return  widgetEvent;
    }
    if (TextUtils.equals ("promise", category)) {
      return  promise;
    }
    if (TextUtils.equals ("help", category)) {
      return  help;
    }
    if (TextUtils.equals ("ui", category)) {
      return  ui;
    }
    if (TextUtils.equals ("data", category)) {
      return  data;
    }
    if (TextUtils.equals ("actions", category)) {
      return  actions;
    }
    if (TextUtils.equals ("context", category)) {
      return  context;
    }
    if (TextUtils.equals ("performance", category)) {
      return  performance;
    }

    if (TextUtils.equals ("extensionAction", category)) {
      return  extensionAction;
    }

    // Callers must handle null for unknown categories, since no default constant is returned.
    return null;
  }
}
