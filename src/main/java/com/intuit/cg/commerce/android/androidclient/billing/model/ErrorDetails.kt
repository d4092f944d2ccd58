package com.intuit.cg.commerce.android.androidclient.billing.model

/**
 * if status was 'error', then this will contain more information such as an error message from the
 * server and any other relevant info
 */
class ErrorDetails(var code: String? = null,
                   var message:String? = null)
