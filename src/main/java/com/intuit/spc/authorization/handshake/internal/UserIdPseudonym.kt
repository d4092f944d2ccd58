/*
 * Exposes the pseudonym stored in secureData as a property; each write runs inside
 * secureData.transactionBlocking.
 */
package com.intuit.spc.authorization.handshake.internal

var AuthorizationClientInternal.userIdPseudonym: String?
    get() = secureData.userIdPseudonym
    set(value) = secureData.transactionBlocking {
        userIdPseudonym = value
    }
