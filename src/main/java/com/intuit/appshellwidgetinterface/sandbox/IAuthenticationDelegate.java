/*
 * Declares how a widget gets authentication headers, either returned directly or delivered through
 * a callback, and a callback lookup of a hydration URL for a given URL and realm.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * Authentication delegate
 */
public interface IAuthenticationDelegate extends IDelegate{
    Map<String,String> getAuthHeaderSync();
    void getAuthHeaders(ICompletionCallback callback);
    void retrieveWebSessionHydrationUrlAsync(String urlToHydrate, String realmId, ICompletionCallback callback);
}
