package com.intuit.spc.authorization.mfa.data

import android.content.Context
import java.io.Serializable

/**
 * A way to confirm the user (a challenge option as shown in the list).
 */
abstract class ConfirmationType : Serializable {
    var maskedDestination: String? = null
    var country: String? = null

    abstract fun getDisplayLabel(context: Context): String

    /**
     * Unlike getDisplayLabel, this takes a nullable context and may return null.
     */
    abstract fun getDisplayValue(context: Context?): String?
}
