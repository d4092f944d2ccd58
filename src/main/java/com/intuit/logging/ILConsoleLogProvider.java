/*
 * Writes log entries to Android's Log as single key=value lines. Each of the three entry points
 * first merges the global, per-provider and call-time properties through
 * ILLoggingUtility.mergeRunTimeProps using this provider's registered name. It then formats the
 * line with the matching format helper and passes it to logMessage, which chooses the Log method
 * by level.
 */
package com.intuit.logging;

import android.util.Log;

import com.intuit.logging.config.ILConfiguration;

import java.util.Map;

public class ILConsoleLogProvider implements ILProvider {

    private ILConfiguration configuration;
    /**
     * Key looked up in the configuration's providers map to find this provider's own properties;
     * it must match the key the provider was registered under.
     */
    private String providerName;

    public ILConsoleLogProvider(String name, ILConfiguration configuration){
        this.configuration = configuration;
        this.providerName = name;
    }

    /**
     * Appends ",key=value" for each entry in the map's iteration order, so {a=1} gives ",a=1"; a
     * null or empty map yields an empty builder.
     */
    private StringBuilder propStrBuilder(Map<String, Object> props) {
        StringBuilder stringBuilder = new StringBuilder();
        if(props != null && props.size()>0){
            for(String key: props.keySet()){
                stringBuilder.append(ILConstants.COMMA+key + ILConstants.EQUAL + props.get(key));
            }
        }
        return stringBuilder;
    }

    private String logFormat(String message, Map<String, Object> props){
        StringBuilder stringBuilder = propStrBuilder(props);
        // For example, message "hi" with {a=1} gives "message=hi,a=1".
        return ILConstants.MESSAGE+ILConstants.EQUAL+message + stringBuilder.toString();
    }
    private String logExceptionFormat(String message, Exception e, Map<String, Object> props){
        StringBuilder stringBuilder = propStrBuilder(props);
        // The exception is rendered by its toString, giving e.g. "exception=java.io.IOException:
        // x,message=hi,a=1".
        return ILConstants.EXCEPTION+ILConstants.EQUAL+e+ILConstants.COMMA+ILConstants.MESSAGE+ILConstants.EQUAL+message + stringBuilder.toString();
    }
    private String logErrorFormat(String message, Error error, Map<String, Object> props){
        StringBuilder stringBuilder = propStrBuilder(props);
        return ILConstants.ERROR+ILConstants.EQUAL+error+ILConstants.COMMA+ILConstants.MESSAGE+ILConstants.EQUAL+message + stringBuilder.toString();
    }

    @Override
    public void log(String TAG, String message, LogLevel logLevel, Map<String, Object> props) {
        // The merge returns a new map, so the caller's props are not modified; call-time entries
        // override provider entries, which override global ones.
        props = ILLoggingUtility.mergeRunTimeProps(props, configuration, providerName);
        message = logFormat(message, props);
        logMessage(TAG, message, logLevel);
    }

    @Override
    public void logException(String TAG, String message, Exception e, LogLevel logLevel, Map<String, Object> props) {
        props = ILLoggingUtility.mergeRunTimeProps(props, configuration, providerName);
        message = logExceptionFormat(message, e, props);
        logMessage(TAG, message, logLevel);
    }

    @Override
    public void logError(String TAG, String message, Error error, LogLevel logLevel, Map<String, Object> props) {
        props = ILLoggingUtility.mergeRunTimeProps(props, configuration, providerName);
        message = logErrorFormat(message, error, props);
        logMessage(TAG, message, logLevel);
    }

    /**
     * The tag becomes "LoggingUtility " followed by the caller's tag. FATAL is written with Log.e
     * like ERROR. A level outside these five cases writes nothing, and a null level throws
     * NullPointerException from the switch.
     */
    public void logMessage(String TAG, String message, LogLevel logLevel){
        switch(logLevel){
            case DEBUG:
                Log.d(ILConstants.LOGGING_TAG + " " + TAG, message);break;
            case INFO:
                Log.i(ILConstants.LOGGING_TAG + " " + TAG, message);break;
            case ERROR:
                Log.e(ILConstants.LOGGING_TAG + " " + TAG, message);break;
            case FATAL:
                Log.e(ILConstants.LOGGING_TAG + " " + TAG, message);break;
            case WARN:
                Log.w(ILConstants.LOGGING_TAG + " " + TAG, message);break;
        }
    }
}
