package com.intuit.fdp.android.documentservice.utils

/**
 * Receives the progress of an upload or delete.
 */
interface IDocSvcStatusReceiver {
    /**
     * Each call carries one progress update of the running upload or delete.
     */
    fun apiProgress(documentApiState: DocumentApiState)
}
