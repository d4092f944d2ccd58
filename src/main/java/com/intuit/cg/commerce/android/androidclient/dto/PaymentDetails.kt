/*
 * Payment source and type, with type defaulting to ANDROID_PAY, plus nullable, reassignable
 * Android pay details.
 */
package com.intuit.cg.commerce.android.androidclient.dto

data class PaymentDetails(val paymentSource: String,
                          val paymentType: String = "ANDROID_PAY",
                          var androidPaymentDetails: AndroidPaymentDetails?)
