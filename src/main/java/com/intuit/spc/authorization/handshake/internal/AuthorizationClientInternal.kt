package com.intuit.spc.authorization.handshake.internal

import com.intuit.spc.authorization.handshake.internal.security.SecureData

/**
 * What the SDK internals (storage, analytics, FIDO) need of the client.
 */
abstract class AuthorizationClientInternal {

    /** How long the app may stay in the background before it locks. */
    enum class LockDuration(val minutes: Int) {
        IMMEDIATE(0),
        TWO_MINUTES(2),
        FIVE_MINUTES(5),
        FIFTEEN_MINUTES(15)
    }

    abstract val assetId: String
    abstract val secureData: SecureData
    abstract val extraData: Map<String, Any>?

    companion object {
        private val synchronization = Any()

        /** The lock all authorization tasks share. */
        @JvmStatic
        fun getSynchronization(): Any = synchronization
    }
}
