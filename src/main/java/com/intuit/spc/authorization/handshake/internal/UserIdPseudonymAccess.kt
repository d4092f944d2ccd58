package com.intuit.spc.authorization.handshake.internal

/**
 * Java-style access to the stored user id pseudonym.
 */
object UserIdPseudonym {
    @JvmStatic
    fun getUserIdPseudonym(authorizationClient: AuthorizationClientInternal): String? =
        authorizationClient.userIdPseudonym
}

fun AuthorizationClientInternal.getUserIdPseudonym(): String? = userIdPseudonym
