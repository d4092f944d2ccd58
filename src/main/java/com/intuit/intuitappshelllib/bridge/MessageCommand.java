/*
 * Lists the commands a bridge message can request, each with an integer code. fromValue maps a
 * command string to its constant using an exact, case-sensitive match and returns null for any
 * other string, including null.
 */
package com.intuit.intuitappshelllib.bridge;

import android.text.TextUtils;

public enum MessageCommand {

  handle (0),
  showTopic (1),
  doAction (2),
  getData (3),
  displayShellElements (4),
  getHostAppInfo (5),
  getServerInfo (6),
  getRealmInfo (7),
  invokeAction (8),
  getEmbeddedAppInfo (9),
  trackEvent(10),
  track(11);


  /**
   * The codes run from 0 to 11 in declaration order, matching each constant's ordinal.
   */
  private final int value;

  MessageCommand(int val) {
    this.value = val;
  }

  public static MessageCommand fromValue(String command) {
    if (TextUtils.equals ("handle", command)) {
      return  handle;
    }
    if (TextUtils.equals ("showTopic", command)) {
      return  showTopic;
    }
    if (TextUtils.equals ("doAction", command)) {
      return  doAction;
    }
    if (TextUtils.equals ("displayShellElements", command)) {
      return  displayShellElements;
    }
    if (TextUtils.equals ("getData", command)) {
      return  getData;
    }
    if (TextUtils.equals ("getHostAppInfo", command)) {
      return  getHostAppInfo;
    }
    if (TextUtils.equals ("getServerInfo", command)) {
      return  getServerInfo;
    }
    if (TextUtils.equals ("getRealmInfo", command)) {
      return  getRealmInfo;
    }
    if (TextUtils.equals ("invokeAction", command)) {
      return  invokeAction;
    }
    if (TextUtils.equals ("getEmbeddedAppInfo", command)) {
      return  getEmbeddedAppInfo;
    }
    if (TextUtils.equals ("trackEvent", command)) {
      return  trackEvent;
    }
    // Matching is exact, so "trackEvent" stops at the check above and never returns track, and
    // "track" returns only track.
    if (TextUtils.equals ("track", command)) {
      return  track;
    }


    // Unknown or null commands give null, which callers must check for.
    return null;
  }
}
