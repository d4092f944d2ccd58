package com.intuit.spc.authorization.handshake.internal

interface DeviceIdProvider {
    fun getDeviceId(): String?
}
