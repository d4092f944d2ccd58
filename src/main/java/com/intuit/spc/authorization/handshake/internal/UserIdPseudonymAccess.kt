package com.intuit.spc.authorization.handshake.internal

/**
 * Java-style access to the stored user id pseudonym.
 */
object UserIdPseudonym {
    /**
     * Unlike the extension below, this returns null while on the data store transaction thread.
     */
    @JvmStatic
    fun getUserIdPseudonym(authorizationClient: AuthorizationClientInternal): String? =
        // Inside a data store transaction (e.g. a beacon while the store opens) the stored value can't be read.
        if (authorizationClient.secureData.isOnTransactionThread) null else authorizationClient.userIdPseudonym
}

/**
 * Reads the property directly, with no transaction-thread check.
 */
fun AuthorizationClientInternal.getUserIdPseudonym(): String? = userIdPseudonym
