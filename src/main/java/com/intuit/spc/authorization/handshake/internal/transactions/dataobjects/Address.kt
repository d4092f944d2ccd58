/*
 * Mutable holder for an address with four nullable fields, all initially null.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

class Address {
    var address1: String? = null
    var cityOrLocality: String? = null
    var stateOrProvince: String? = null
    var postalCode: String? = null
}
