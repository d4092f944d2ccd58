/*
 * Type defaults to ANDROID_PAY; androidPaymentDetails is nullable and reassignable.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class PaymentMethod(val type: String = "ANDROID_PAY",
                         var androidPaymentDetails: AndroidPaymentDetails?)
