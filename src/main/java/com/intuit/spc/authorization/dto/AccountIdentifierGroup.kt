package com.intuit.spc.authorization.dto

import android.os.Parcelable
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import kotlinx.parcelize.Parcelize

/**
 * The e-mail and phone known for the user, used to prefill the identifier screen.
 */
@Parcelize
class AccountIdentifierGroup(val email: String?, val phone: String?) : Parcelable {
    companion object {
        @JvmStatic
        fun create(response: AccountsService.RetrieveMergeCandidatesResponse): AccountIdentifierGroup =
            AccountIdentifierGroup(
                response.identifiers.firstOrNull { it.type.equals(MergeCandidateIdentifier.TYPE_EMAIL, true) }?.value,
                response.identifiers.firstOrNull { it.type.equals(MergeCandidateIdentifier.TYPE_PHONE, true) }?.value
            )
    }
}
