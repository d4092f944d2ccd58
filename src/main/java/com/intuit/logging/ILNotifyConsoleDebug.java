/*
 * ILNotify implementation that only writes to the Android debug log under the "Logging" tag: a
 * fixed line on success and the full stack trace on error.
 */
package com.intuit.logging;

import android.util.Log;

import java.util.Map;

public class ILNotifyConsoleDebug implements ILNotify {

    public ILNotifyConsoleDebug(){}

    @Override
    public void onSuccess() {
        Log.d(ILConstants.TAG, "Log successful");
    }

    @Override
    public void onError(Throwable error) {
        Log.d(ILConstants.TAG, Log.getStackTraceString(error));
    }

    @Override
    public Map<String, String> onPrepareNetworkRequest(Map<String, String> requestMap) {
        Log.d(ILConstants.TAG, "onPrepareNetworkRequest method in ILNotifyConsoleDebug called");
        // Returns null instead of the map it was given, so a caller gets no request map back from
        // this hook.
        return null;
    }
}
