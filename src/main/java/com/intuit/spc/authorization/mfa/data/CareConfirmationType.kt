/*
 * Care challenge choice with a fixed label from resources and a null display value.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context
import com.intuit.spc.authorization.R

class CareConfirmationType : ConfirmationType() {
    override fun getDisplayLabel(context: Context): String = context.getString(R.string.care_challenge_label)
    override fun getDisplayValue(context: Context?): String? = null
}
