/*
 * Contract for starting an SDK operation, processing a server response and clearing local
 * registrations.
 */
package com.intuit.iip.fido.nnl

import com.dorrotro.android.client.appsdk.AppSDK2

interface INnlAdapter {
    fun initOperation(operation: AppSDK2.Operation): AppSDK2.ResponseData

    fun processResponse(response: String): AppSDK2.ResponseData

    fun deleteLocalRegistrations()
}
