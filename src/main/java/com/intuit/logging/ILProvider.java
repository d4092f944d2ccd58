/*
 * Contract for logging backends, with plain messages, exceptions and errors, each carrying a tag,
 * level and extra properties; any call may throw ILException.
 */
package com.intuit.logging;

import com.intuit.logging.exception.ILException;

import java.util.Map;

public interface ILProvider {

    void log(String TAG, String message, LogLevel logLevel, Map<String, Object> props) throws ILException;

    void logException(String TAG, String message, Exception e, LogLevel logLevel, Map<String, Object> props) throws ILException;

    void logError(String TAG, String message, Error error, LogLevel logLevel, Map<String, Object> props) throws ILException;
}
