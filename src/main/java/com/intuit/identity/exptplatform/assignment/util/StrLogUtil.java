package com.intuit.identity.exptplatform.assignment.util;

// Utility to build log lines in a key=value string format
public class StrLogUtil {

  private static final String DELIM = ", ";
  private static final String EQUAL_SIGN = "=";
  private static final String EVENT_KEY = "event";
  private static final String MSG_KEY = "message";
  private static final String STR_APPENDER = "_";
  private static final String MSG_UNKNOWN = "MSG_UNKNOWN";
  private static final String EVENT_UNKNOWN = "EVENT_UNKNOWN";

  public static String infoLog(String event, String message)
  {
    return infoLog(event, message,null);
  }

  /**
   * Both event and message are upper-cased. A null event or message is replaced by a placeholder,
   * so the output always has both keys. Example: ("login", " user  signed in ") gives
   * "event=LOGIN, message=USER_SIGNED_IN".
   */
  public static String infoLog(String event, String message, String extraInfo)
  {

    //by default use uppercase
    if (null == event){
      event = EVENT_UNKNOWN;
    }else {
      event = event.toUpperCase();
    }
    if (null == message){
      message = MSG_UNKNOWN;
    }else {
      message = message.toUpperCase();
    }

    //collapse spaces & replace them with the appender
    String resultStr =  event.trim().replaceAll("\\s{2,}", " ").replace(" ", STR_APPENDER);
    //collapse spaces & replace them with the appender
    String msgStr =  message.trim().replaceAll("\\s{2,}", " ").replace(" ", STR_APPENDER);

    resultStr = EVENT_KEY + EQUAL_SIGN + resultStr + DELIM +
        MSG_KEY + EQUAL_SIGN + msgStr;
    // extraInfo keeps its case and is not underscored. Its runs of whitespace shrink to one space,
    // and a blank or null value appends nothing.
    if (null != extraInfo && !extraInfo.trim().isEmpty())
    {
      resultStr= resultStr +  DELIM +
          extraInfo.trim().replaceAll("\\s{2,}", " ").trim();
    }

    return resultStr;
  }
}
