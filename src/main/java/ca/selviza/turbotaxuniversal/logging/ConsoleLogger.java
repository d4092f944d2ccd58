package ca.selviza.turbotaxuniversal.logging;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logs local console specific logs, mostly for debugging.
 * These logs should not go into log files or off device or include any PII.
 */

public class ConsoleLogger {

  /**
   * Most methods are empty, so only errors with a non-empty message reach the Android log.
   */
  private static final boolean LOG = false;

  /*
  /* Log "Verbose" statement; disabled
  */
  protected static void v(String tag, String message) {
  }

  /*
  /* Log "Debug" statement; disabled
  */
  protected static void d(String tag, String message) {
  }

  /*
  /* Log "Information" statement; disabled
  */
  protected static void i(String tag, String message) {
  }

  /*
  /* Log "Warning" statement; disabled
  */
  protected static void w(String tag, String message) {
  }

  /*
  /* Log "Error" statement at error level
  */
  protected static void e(String tag, String message) {
    if (isValid(message)) {
      Log.e(tag, message);
    }
  }

  /*
  /* Log "Error" statement with throwable; disabled
  */
  protected static void e(String tag, String message, Throwable e) {
  }

  private static boolean isValid(String message) {
    // Null or empty messages are dropped.
    return !TextUtils.isEmpty(message);
  }
}
