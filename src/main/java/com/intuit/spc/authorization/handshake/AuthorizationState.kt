package com.intuit.spc.authorization.handshake

enum class AuthorizationState {
    SIGNED_OUT,
    SIGNED_IN,
    APPLICATION_LOCKED
}
