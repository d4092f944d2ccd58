/*
 * Lists three identifier kinds: phone, username or e-mail, and username only.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

enum class IdentifierType {
    PHONE,
    USERNAME_OR_EMAIL,
    USERNAME
}
