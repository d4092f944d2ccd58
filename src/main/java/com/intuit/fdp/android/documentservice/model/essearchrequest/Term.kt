/*
 * Matches on two dotted keyword fields under authorization.sharedToAuth: authId and authType.
 */
package com.intuit.fdp.android.documentservice.model.essearchrequest

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Each value is a nullable String that defaults to null, so a Term may carry one match, both or
 * neither.
 */
@Parcelize
data class Term(
    @SerializedName("authorization.sharedToAuth.authId.keyword")
    var authorizationSharedToAuthAuthIdKeyword: String? = null,
    @SerializedName("authorization.sharedToAuth.authType.keyword")
    var authorizationSharedToAuthAuthTypeKeyword: String? = null
) : Parcelable
