package com.intuit.spc.authorization.handshake.internal.quickbase

import android.util.Base64

/**
 * Subclass of [QuickBaseField] for storing binary data with an arbitrary name.
 *
 * @property filename Arbitrary filename passed to Quickbase
 * @constructor Constructs a [QuickBaseFileField] containing the URL-safe Base64 encoded binary data
 */
class QuickBaseFileField(
    id: Int,
    val filename: String,
    bytes: ByteArray
) : QuickBaseField(id, Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP))
