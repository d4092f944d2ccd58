package com.intuit.iip.fido.android

import androidx.lifecycle.LiveData
import com.intuit.iip.fido.FidoResult

/**
 * Events of a FIDO authentication or registration screen: the final result, and the moment the
 * authenticator prompt is shown.
 */
interface IFidoAuthRegEvents {
    val fidoCompleted: LiveData<FidoResult>
    /**
     * Unit carries no data; only the emission itself matters.
     */
    val promptShown: LiveData<Unit>
}
