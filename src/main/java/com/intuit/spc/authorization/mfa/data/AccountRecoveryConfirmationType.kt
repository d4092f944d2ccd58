/*
 * Account-recovery choice with a fixed label from resources and a null display value.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R

class AccountRecoveryConfirmationType : ConfirmationType() {
    override fun getDisplayLabel(context: Context): String = context.getString(R.string.mfa_other_label)
    override fun getDisplayValue(context: Context?): String? = null
}
