/*
 * Pairs each consent constant with the raw string used for it.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

enum class ConsentType(val raw: String) {
    INTUIT_BRANDING("intuit_branding"),
    MARKETING_PREFERENCES("marketing_preferences")
}
