/*
 * A closed set of MFA option values, one constant per option.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

enum class MfaOption {
    EMAIL_OTP,
    SMS_OTP,
    VOICE_OTP,
    TOTP,
    SMS_OOW,
    PASSWORD,
    SELECT_ACCOUNT
}
