/*
 * Pairs a filename with bytes; the generated `equals` compares the array by reference.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

data class QuickBaseFile(val filename: String, val bytes: ByteArray)
