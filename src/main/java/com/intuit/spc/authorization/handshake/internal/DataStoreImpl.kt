package com.intuit.spc.authorization.handshake.internal

import java.io.Serializable

/**
 * The persisted data store: items are only written encrypted (encryptedItemData).
 */
class DataStoreImpl : Serializable {
    companion object {
        private const val serialVersionUID = 3L
    }

    @Transient
    var items: HashMap<String, Any?>? = HashMap()
    var salt: ByteArray? = null
    var hmac: ByteArray? = null
    var iv: ByteArray? = null
    var encryptedItemData: ByteArray? = null
    var encryptedPasswordlessAesKey: ByteArray? = null
    var iterationCount: Int = 0
    var usingKeystore: Boolean = false
}
