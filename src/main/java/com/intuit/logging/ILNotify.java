/*
 * Callback with success and error hooks plus one that receives and returns a network request map.
 */
package com.intuit.logging;

import java.util.Map;

public interface ILNotify {

    public void onSuccess();

    public void onError(Throwable error);

    public Map<String, String> onPrepareNetworkRequest(Map<String, String> requestMap);

}
