/*
 * Identity-proofing choice with a label from resources, whose display value is the masked
 * destination unchanged.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R

class IdentityConfirmationType : ConfirmationType() {
    override fun getDisplayLabel(context: Context): String = context.getString(R.string.mfa_id_label)
    override fun getDisplayValue(context: Context?): String? = maskedDestination
}
