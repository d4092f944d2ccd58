/*
 * Unchecked exception wrapping a nullable message and an optional cause that defaults to null.
 */
package com.intuit.spc.authorization.handshake.internal.security

class SecureDataException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
