/*
 * Callback with the same three methods as ILNotify: success, error and the request-map hook.
 */
package com.intuit.logging;

import java.util.Map;

public interface ILProviderCallback {

    public void onSuccess();

    public void onError(Throwable error);

    public Map<String, String> onPrepareNetworkRequest(Map<String, String> requestMap);

}
