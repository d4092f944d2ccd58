package com.intuit.spc.authorization.handshake.internal

import android.content.Context

/**
 * Returns Android Id as device identifier
 */
class AndroidDeviceIdProvider(private val context: Context) : DeviceIdProvider {

    /**
     * Returns Android Id as device identifier
     */
    override fun getDeviceId(): String {
        // Each call reads the id afresh through DeviceUtility; nothing is cached here.
        return DeviceUtility.getAndroidId(context)
    }
}
