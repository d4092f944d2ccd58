/*
 * Reports whether the active network is connected, using the deprecated NetworkInfo API. It
 * answers false when there is no connectivity service or no active network.
 */
package com.intuit.spc.authorization.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
