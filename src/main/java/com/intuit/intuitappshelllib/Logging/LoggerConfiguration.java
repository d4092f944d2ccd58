/*
 * Creates the remote logger and reports it through the listener in the same call, once, at the
 * end. The listener gets null when the JSON is null, when no Application can be found, or when
 * init or configuration throws. The Application comes from ConfigManager, or else from the
 * application context of its stored context.
 */
package com.intuit.intuitappshelllib.Logging;

import android.app.Application;
import android.content.Context;

import android.util.Log;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.logging.IntuitLogging;
import com.intuit.logging.config.ILConfiguration;

/**
 * Builds the remote (OIL) logger from its JSON configuration; requests carry the host app's auth
 * headers through ShellILNotify.
 */
public class LoggerConfiguration {
    private static final String TAG = "LoggerConfiguration";

    public void getLoggingLogger(String jsonConfig, OnConfigurationListener listener) {
        IntuitLogging logging = null;
        try {
            Context context = ConfigManager.getInstance().getAppContext();
            Application application = ConfigManager.getInstance().getApplication();
            // Used when ConfigManager holds a context but no Application, provided that context's
            // application context is an Application.
            if (application == null && context != null && context.getApplicationContext() instanceof Application) {
                application = (Application) context.getApplicationContext();
            }
            if (jsonConfig != null && application != null) {
                logging = IntuitLogging.init(application, new ShellILNotify());
                logging.setConfiguration(ILConfiguration.getInstance().configurationFromJson(application, jsonConfig));
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to configure logging: " + e);
            // Cleared so that a logger which was initialized but whose configuration then threw is
            // not passed to the listener.
            logging = null;
        }
        listener.onComplete(logging);
    }
}
