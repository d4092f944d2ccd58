package com.intuit.spc.authorization.ui.challenge.onetimepassword.editor

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Creates a new instance of [ConfirmationEditorData].
 *
 * @param confirmationPhone Confirmed phone number to be displayed in the code editor.
 *
 * @param defaultPhoneCountryList Default countries for the phone editor.
 *
 * @param phoneEditorTimerStartTime Phone editor timer start time.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ConfirmationEditorData(
    val confirmationPhone: String,
    val defaultPhoneCountryList: List<String>?,
    val phoneEditorTimerStartTime: Long
) : Parcelable
