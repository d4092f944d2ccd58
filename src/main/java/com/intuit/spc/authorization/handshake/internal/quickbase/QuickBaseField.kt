/*
 * Open class pairing an integer field id with a string value.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

open class QuickBaseField(val id: Int, val value: String)
