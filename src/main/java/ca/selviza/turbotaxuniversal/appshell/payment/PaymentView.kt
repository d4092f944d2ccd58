/*
 * Declares the UI operations the payment flow drives on its host screen.
 */
package ca.selviza.turbotaxuniversal.appshell.payment

import android.content.Context

interface PaymentView {
    val context: Context
    fun startPaymentLoadingIndicator()
    fun scrollToTop()
    fun evaluateJavascript(js: String)
    fun dismissPaymentLoading()
}
