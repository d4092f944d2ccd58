/*
 * Names the flow a password update runs in: sign-in, step-up or collect.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.updatepassword

enum class UpdatePasswordFlow {
    SIGN_IN,
    STEP_UP,
    COLLECT
}
