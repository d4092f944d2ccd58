package com.intuit.spc.authorization.mfa.data

import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.Address

/** The personal data the user enters for identity proofing. */
class IdentityFormData {
    /**
     * Both parts start as empty objects rather than null, so the form can fill their fields
     * directly.
     */
    var userPII = UserPII()
    var address = Address()

    class UserPII {
        var firstName: String? = null
        var lastName: String? = null
        var socialSecurityNumber: String? = null
        var birthdate: String? = null
    }
}
