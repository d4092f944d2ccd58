/*
 * Checked exception that logs itself as it is built: each constructor sends the tag and the
 * message, the cause's message, or both joined by a space, to Logger.e with SERVER type.
 */
package ca.selviza.turbotaxuniversal.appshell.utils.exception;

import ca.selviza.turbotaxuniversal.logging.Logger;

public class TTUException extends Exception {

  public TTUException(String tag, String message) {
    super(message);
    Logger.e(Logger.Type.SERVER, tag, message, null);
  }

  public TTUException(String tag, Throwable cause) {
    super(cause);
    Logger.e(Logger.Type.SERVER, tag, cause.getMessage(), null);
  }

  public TTUException(String tag, String message, Throwable cause) {
    super(message, cause);
    Logger.e(Logger.Type.SERVER, tag, message + " " + cause.getMessage(), null);
  }

  @Override
  public String getMessage() {
    // Prefixes the message with the runtime class, so the message "boom" reads as "class
    // ...TTUException boom".
    return getClass() + " " + super.getMessage();
  }
}
