/*
 * Carries one log call for one provider so the caller's thread pool can run it later, routing to
 * the provider method that matches the throwable's kind.
 */
package com.intuit.logging;

import android.util.Log;

import com.intuit.logging.exception.ILException;

import java.util.Map;

public class LogRunnable implements Runnable {

    private String tag;
    private String message;
    private LogLevel level;
    private Map<String, Object> props;
    private ILProvider logProvider;
    private Throwable throwable;

    public LogRunnable(String tag, ILProvider logProvider, String message, Throwable throwable, LogLevel level, Map<String, Object> props) {
        this.tag = tag;
        this.logProvider = logProvider;
        this.message = message;
        this.level = level;
        this.props = props;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        try {
            // An Exception goes to logException and an Error to logError; a null throwable, or one
            // of neither kind, goes to plain log without it.
            if (throwable != null && throwable instanceof Exception) {
                logProvider.logException(tag, message, (Exception) throwable, level, props);
            } else if (throwable != null && throwable instanceof Error) {
                logProvider.logError(tag, message, (Error) throwable, level, props);
            } else {
                logProvider.log(tag, message, level, props);
            }
        } catch (ILException ex) {
            // Provider ILExceptions end here as a debug-log stack trace instead of escaping run.
            Log.d("LoggingUtility", Log.getStackTraceString(ex));
        }
    }

}
