package com.intuit.spc.authorization.ui.challenge.onetimepassword.sender

import android.os.Parcelable
import com.intuit.spc.authorization.AuthorizationClient

/** Sends (or gets ready) the one-time password the user will type. */
interface OneTimePasswordSender : Parcelable {
    /**
     * Senders are Parcelable, so one can travel in a Bundle and survive screen recreation.
     */
    suspend fun sendOneTimePassword(authClient: AuthorizationClient): SendOneTimePasswordResult
}
