package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.config.AppConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the default context delegate implementation, which pulls its values from the AppConfig.
 */
public class DefaultContextDelegate extends AbstractContextDelegate {

    /**
     * Update the context delegate to provide the app environment as a string
     */
    @Override
    public IContextDelegate.ServerInfo getServerInfo() {
        // This stays empty when no environment is set; the "URL" is the environment enum name, not
        // an address.
        String serverUrl = "";

        // Assumes initConfig has already run; a null AppConfig makes the field access below throw.
        AppConfig config = ConfigManager.getInstance().getAppConfig();

        if (config.environmentType != null) {
            serverUrl = config.environmentType.name();
        }

        return new IContextDelegate.ServerInfo(serverUrl);
    }

    @Override
    public IContextDelegate.HostAppInfo getHostAppInfo() {

        // The build type is fixed to "release" and the last two values are empty, whatever the
        // actual host build.
        AppConfig config = ConfigManager.getInstance().getAppConfig();
        //provides the app info, including the app token, from the AppConfig
        return new IContextDelegate.HostAppInfo(config.appName, config.appVersion, config.appID, config.appToken, config.locale, "release", "", "");
    }

    /**
     * Returns an empty user info holder
     *
     * @return user info holder
     */
    @Override
    public IContextDelegate.UserInfo getUserInfo() {
        return new IContextDelegate.UserInfo("", "");
    }

    @Override
    /** No realm info is available by default */
    public IContextDelegate.RealmInfo getRealmInfo() {
        // Callers must handle null here, while the async variant reports a MissingDelegate failure
        // instead.
        return null;
    }

    @Override
    public void getRealmInfoAsync(final ICompletionCallback<IContextDelegate.RealmInfo> completion) {

        completion.onFailure(new AppShellError("com.intuit.appshell", AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(),
                "DefaultContextDelegate used because no IContextDelegate delegate provided by application."));

    }

    /**
     * This returns the widget info which allows apps to add specific attribute values for different widgets
     *
     * @return widget info instance
     */
    @Override
    public IContextDelegate.WidgetInfo getWidgetInfo() {
        // Callers must handle null; no per-widget attributes are supplied by default.
        return null;
    }

    @Override
    public void getAdditionalContextInfo(final ICompletionCallback<Map<String, Object>> completion) {
        // Always succeeds with an empty, mutable map rather than failing like the other async
        // lookups.
        completion.onSuccess(new HashMap<String, Object>());
        return;
    }

    /***
     * This reports a failure, as no user information is available from the default delegate
     * @param completion callback
     */

    @Override
    public void getUserInfoAsync(ICompletionCallback<Object> completion) {
        completion.onFailure(new AppShellError("com.intuit.appshell", AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(),
                "DefaultContextDelegate used because no IContextDelegate delegate provided by application."));
    }


}
