/*
 * Holds the values collected across the sign-up screens in one mutable object that can be passed
 * whole between components through Java serialization. Each reference field starts as null and
 * each flag starts as false, so a fresh instance carries no choices until screens fill it in.
 */
package com.intuit.spc.authorization.ui.signup

import com.intuit.spc.authorization.ui.Country
import java.io.Serializable

/**
 * Serializing an instance with country or flowType set needs those types to be serializable too.
 * The lists are declared as the concrete ArrayList, which is serializable.
 */
class SignUpDataObject : Serializable {
    var username: String? = null
    var phoneNumber: String? = null
    var country: Country? = null
    var email: String? = null
    var password: String? = null
    var isOneIntuitAccountConsent: Boolean = false
    var isMarketingConsentGiven: Boolean = false
    var marketingConsentCountry: String? = null
    var securityQuestion: String? = null
    var securityQuestionAnswer: String? = null
    var namespaceId: String? = null
    var defaultPhoneList: ArrayList<String>? = null
    var scopes: ArrayList<String>? = null
    var postal: String? = null
    var isPhoneVerificationRequired: Boolean = false
    var formattedNationalNumber: String? = null
    var flowType: SignUpConfiguration.SignUpFlowType? = null
    var forcePhoneVerifications: Boolean = false
    var isMarketingConsentShown: Boolean = false
}
