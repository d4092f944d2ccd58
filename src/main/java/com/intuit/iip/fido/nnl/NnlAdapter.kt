/*
 * Wraps one lazily built UAF SDK client tied to an Activity and runs both operations and server
 * responses against one shared relying-party data object. Every call turns any thrown Throwable
 * into NnlException, keeping the original message and cause, so callers handle a single exception
 * type.
 */
package com.intuit.iip.fido.nnl

import android.app.Activity
import com.intuit.iip.fido.nnl.exception.NnlException
import com.dorrotro.android.client.appsdk.AppSDK2
import com.dorrotro.android.client.appsdk.AppSDKFactory
import com.dorrotro.android.client.appsdk.Extension
import com.dorrotro.android.client.appsdk.ExtensionList
import com.dorrotro.android.client.appsdk.ProtocolType

internal class NnlAdapter(private val activity: Activity) : INnlAdapter {
    /**
     * Built on first use and reused after that, with a UAF protocol instance registered before any
     * call reaches it.
     */
    private val appSDK2 by lazy {
        AppSDK2(activity).apply {
            this.addAppSDK(AppSDKFactory.createInstance(ProtocolType.UAF))
        }
    }
    private val relyingPartyData by lazy {
        AppSDK2.RPData().apply {
            checkPolicy = false
            callerActivity = activity
            // All four channel-binding keys are present, but each is mapped to null.
            this.channelBindings = mapOf(
                "serverEndPoint" to null,
                "tlsServerCertificate" to null,
                "cid_pubkey" to null,
                "tlsUnique" to null
            )
            extensions = ExtensionList(
                listOf(
                    Extension().apply {
                        this.id = "dorrotro.auth.biometric_options"
                        this.data = "{ confirmationRequired: false }"
                        // Under the UAF extension rules, this flag set to false means an
                        // authenticator that does not recognize the extension ignores it instead
                        // of failing.
                        this.fail_if_unknown = false
                    }
                )
            )
        }
    }

    override fun initOperation(operation: AppSDK2.Operation): AppSDK2.ResponseData {
        try {
            return this.appSDK2.initOperation(operation, this.relyingPartyData)
        } catch (throwable: Throwable) {
            throw NnlException(throwable.message, throwable)
        }
    }

    override fun processResponse(response: String): AppSDK2.ResponseData {
        try {
            return this.appSDK2.process(this.relyingPartyData, response)
        } catch (throwable: Throwable) {
            throw NnlException(throwable.message, throwable)
        }
    }

    override fun deleteLocalRegistrations() {
        try {
            // Uses a fixed facet URL and a null third argument, and failures surface as
            // NnlException like the other calls.
            this.appSDK2.clearLocalRegistrations(activity, "https://accounts.example/uaf/facets.uaf", null)
        } catch (throwable: Throwable) {
            throw NnlException(throwable.message, throwable)
        }
    }
}
