/*
 * Generic factory that builds a T from a map of named values.
 */
package com.intuit.spc.authorization.handshake.internal.security

interface DataStoreTransactionFactory<T> {
    fun createTransaction(data: Map<String, Any?>): T
}
