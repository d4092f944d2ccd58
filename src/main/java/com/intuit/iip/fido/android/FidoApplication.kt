package com.intuit.iip.fido.android

import android.app.Activity
import android.app.Application
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.nnl.NnlAdapter
import com.intuit.iip.fido.nnl.NnlFidoClient
import com.intuit.iip.fido.nnl.transaction.IntuitNnlTransactionFactory
import com.intuit.spc.authorization.AuthorizationClientIntegration
import com.intuit.spc.authorization.handshake.internal.Logger

/**
 * Application base that hands the FIDO screens their client: the UAF SDK over the activity, with
 * the server transactions of the default authorization client.
 */
abstract class FidoApplication : Application(), AuthorizationClientIntegration {

    /**
     * Open so subclasses can supply another client. Each call builds a new client bound to the
     * given activity, and errors passed to the callback go to the shared Logger.
     */
    open fun getFidoClient(activity: Activity): IFidoClient =
        NnlFidoClient(
            activity,
            IntuitNnlTransactionFactory(defaultAuthorizationClient),
            NnlAdapter(activity)
        ) { throwable -> Logger.getInstance().log(throwable) }
}
