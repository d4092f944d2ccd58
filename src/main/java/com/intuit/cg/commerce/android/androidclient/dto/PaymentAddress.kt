/*
 * Immutable holder of a payer's name and postal address; every field, zip included, is a non-null
 * String.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class PaymentAddress(val firstName: String,
                          val lastName: String,
                          val address: String,
                          val city: String,
                          val state: String,
                          val zip: String,
                          val country: String)
