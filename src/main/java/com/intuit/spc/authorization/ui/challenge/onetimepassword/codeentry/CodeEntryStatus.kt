/*
 * States of code entry; CodeEntryTextWatcher sets BLANK, TYPING and VERIFYING.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry

enum class CodeEntryStatus {
    BLANK,
    TYPING,
    VERIFYING,
    COMPLETE,
    FAILED
}
