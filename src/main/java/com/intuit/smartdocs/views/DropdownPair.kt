/*
 * Pairs a key with its display value, and toString returns only the value.
 */
package com.intuit.smartdocs.views

data class DropdownPair(val key: String, val value: String) {
  override fun toString(): String = value
}
