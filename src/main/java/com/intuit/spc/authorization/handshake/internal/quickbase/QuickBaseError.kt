/*
 * Exception holding a numeric code, text and detail, all joined into its message.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

class QuickBaseError(val code: Int, val text: String, val detail: String) : Exception("QuickBase error $code: $text $detail") {
    constructor() : this(0, "", "")
}
