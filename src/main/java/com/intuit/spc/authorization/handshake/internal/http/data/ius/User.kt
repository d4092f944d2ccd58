/*
 * Gson-mapped user record whose JSON keys come from the SerializedName annotations, so the
 * fullName and phone keys each map to a list.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and password defaults to null so Kotlin callers can leave it out.
 */
data class User(
        @SerializedName("username") val username: String?,
        @SerializedName("userId") val userId: String?,
        @SerializedName("fullName") val fullNameList: List<FullName>?,
        @SerializedName("email") val email: Email?,
        @SerializedName("phone") val phoneList: List<Phone>?,
        @SerializedName("password") val password: String? = null
)
