package com.intuit.spc.authorization.dto

object AuthorizationConstants {
    /** How long a typed password stays accepted without being asked again (ms). */
    @JvmField
    var PASSWORD_REQUIRED_TIMER_LENGTH: Long = 5 * 60 * 1000L
}
