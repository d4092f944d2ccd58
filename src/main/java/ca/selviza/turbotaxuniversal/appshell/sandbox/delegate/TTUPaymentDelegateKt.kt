@file:JvmName("TTUPaymentDelegateKt")

package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

/**
 * Log tag shared by every payment log line written by TTUPaymentDelegate and TTUPaymentManager.
 */
const val TAG_PAYMENT = "TTUPayment"
