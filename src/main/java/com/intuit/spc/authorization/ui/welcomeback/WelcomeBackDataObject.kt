/*
 * Holds a person's account details and flags for which fields need updating or verifying, as one
 * mutable Java-serializable object; strings default to empty, flags to false and lists to null.
 */
package com.intuit.spc.authorization.ui.welcomeback

import com.intuit.spc.authorization.ui.Country

import java.io.Serializable
import java.util.ArrayList

class WelcomeBackDataObject : Serializable {
    var scopes: ArrayList<String>? = null
    var action: String = ""
    var email: String = ""
    var username: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var password: String = ""
    var phoneNumber: String = ""
    /**
     * Serializing this object also serializes this Country, which throws unless that type is
     * itself serializable.
     */
    var phoneCountry: Country? = null
    var defaultPhoneList: ArrayList<String>? = null
    var isPhoneUpdateRequired: Boolean = false
    var isUsernameUpdateRequired: Boolean = false
    var isEmailUpdateRequired: Boolean = false
    var isFullNameUpdateRequired: Boolean = false
    var isPhoneVerificationRequired: Boolean = false
    var isPhoneVerificationForced: Boolean = false
    var formattedNationalNumber: String = ""
    var isPasswordRequired: Boolean = false
}
