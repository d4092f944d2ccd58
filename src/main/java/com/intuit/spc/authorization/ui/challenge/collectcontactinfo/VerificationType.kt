/*
 * Three verification settings for collected contact info: NONE, DEFAULT and REQUIRED.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

enum class VerificationType {
    NONE,
    DEFAULT,
    REQUIRED
}
