package com.intuit.spc.authorization.handshake.internal

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceUtility {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
