/*
 * Abstract base that joins BaseDelegate with the context contract; every IContextDelegate method
 * is redeclared abstract, so a subclass supplies both the direct getters and the callback
 * variants.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * Context delegate (current environment, realm, etc.)
 */
public abstract class AbstractContextDelegate extends BaseDelegate<AbstractContextDelegate> implements IContextDelegate {
    @Override
    public abstract UserInfo getUserInfo();
    /**
     * The callback is typed Object, unlike the RealmInfo callback of getRealmInfoAsync, so the
     * signature does not fix what type is delivered.
     */
    @Override
    public abstract void getUserInfoAsync(ICompletionCallback<Object> callback);
    @Override
    public abstract RealmInfo getRealmInfo();
    @Override
    public abstract void getRealmInfoAsync(ICompletionCallback<RealmInfo> callback);
    @Override
    public abstract ServerInfo getServerInfo();
    @Override
    public abstract HostAppInfo getHostAppInfo();
    @Override
    public abstract WidgetInfo getWidgetInfo();
    @Override
    public abstract void getAdditionalContextInfo( ICompletionCallback<Map<String, Object>> callback );
}
