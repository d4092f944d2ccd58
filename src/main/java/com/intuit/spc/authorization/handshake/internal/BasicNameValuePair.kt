package com.intuit.spc.authorization.handshake.internal

/**
 * Simple low-overhead implementation supporting name/value String pairs
 *
 * @property name name
 * @property value value
 */
data class BasicNameValuePair(
    val name: String,
    val value: String?
)
