/*
 * Abstract base that ties the authentication contract to BaseDelegate; each of the three
 * IAuthenticationDelegate methods is redeclared abstract, so a concrete subclass must supply all
 * of them.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * Authentication delegate
 */
public abstract class AbstractAuthenticationDelegate extends BaseDelegate<AbstractAuthenticationDelegate> implements IAuthenticationDelegate {
    @Override
    public abstract Map<String,String> getAuthHeaderSync();
    @Override
    public abstract void getAuthHeaders(ICompletionCallback callback);
    @Override
    public abstract void retrieveWebSessionHydrationUrlAsync(String urlToHydrate, String realmId, ICompletionCallback callback);
}
