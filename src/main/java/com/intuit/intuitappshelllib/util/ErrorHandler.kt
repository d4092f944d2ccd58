/*
 * Serializes an AppShellError to JSON with Gson and sends it as an in-process local broadcast, so
 * receivers registered for ERROR_INTENT_FILTER read the JSON string from the KEY_ERROR_INFO extra.
 * The JSON is logged at debug level before it is attached.
 */
package com.intuit.intuitappshelllib.util

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.intuitappshelllib.Logger

/**
 * This class is used to handle broadcasting the AppShellError object
 * using local broadcast manager.
 */
object ErrorHandler {
    private const val TAG = "ErrorHandler"
    const val ERROR_INTENT_FILTER = "com.intuit.intuitappshelllib.error"
    const val KEY_ERROR_INFO = "KEY_ERROR_INFO"

    @JvmStatic
    fun notify(appShellError: AppShellError?, context: Context?) {
        // A null context sends nothing, while a null error is still sent as the JSON text null.
        context?.let {
            LocalBroadcastManager.getInstance(it)
                .sendBroadcast(Intent(ERROR_INTENT_FILTER)
                    .putExtra(KEY_ERROR_INFO, Gson().toJson(appShellError)
                        .also { jsonMessage ->
                            Logger.logDebug(TAG, "notify : json message :$jsonMessage")
                        })
                )
        }
    }
}
