package com.intuit.spc.authorization.handshake.internal.http

/**
 * The challenges the identity server may ask for. The wire name is the constant name, both in the
 * `intuit_accept_authchallenge` header and in challenge lists.
 */
enum class AuthChallenge {
    CAPTCHA,
    PASSWORD,
    PASSWORD_RESET,
    SMS_OTP,
    VOICE_OTP,
    EMAIL_OTP,
    TIME_BASED_OTP,
    IDENTITY_PROOFING,
    SMS_OOW,
    VOICE_OOW,
    CARE,
    AR_OOW_KBA,
    CONSENT_7216_TY18,
    COLLECT_PASSWORD,
    COLLECT_RECOVERY_PHONE,
    COLLECT_CONFIRM_RECOVERY_PHONE,
    COLLECT_RECOVERY_EMAIL_OR_PHONE,
    COLLECT_RECOVERY_EMAIL,
    USERNAME_RESET,
    SELECT_ACCOUNT,
    POST_AUTH_CHALLENGES;

    /**
     * The constant name is the wire value, so renaming a constant changes what is sent and parsed.
     */
    override fun toString(): String = name
}
