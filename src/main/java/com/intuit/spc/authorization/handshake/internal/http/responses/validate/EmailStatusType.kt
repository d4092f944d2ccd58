/*
 * Lists four e-mail status outcomes, from valid to unknown.
 */
package com.intuit.spc.authorization.handshake.internal.http.responses.validate

enum class EmailStatusType {
    VALID,
    WARNING,
    ERROR,
    UNKNOWN
}
