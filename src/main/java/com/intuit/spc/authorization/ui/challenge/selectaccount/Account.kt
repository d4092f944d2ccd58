/*
 * Holds one selectable account, with an optional last-accessed date.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import java.util.Date

data class Account(
    val userId: String,
    val displayName: String,
    val lastAccessedDate: Date?
)
