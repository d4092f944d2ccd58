package com.intuit.spc.authorization.handshake.internal

/**
 * Offerings' identifiers that are handled in a specific way by SPC
 */
object Offerings {

    /**
     * tsheets Android offering ID
     */
    const val tsheetsAndroidOfferingId = "Intuit.qbshared.tsheets.android"

    /**
     * tsheets offering ID
     */
    const val tsheetsOfferingId = "Intuit.qbshared.tsheets"

    /**
     * TurboTax offering ID
     */
    const val turboOfferingId = "Intuit.tax.openplatformnativeapps.turboandroid"

    /**
     * Mint offering ID
     */
    const val mintOfferingId = "intuit.ifs.mint"

    /**
     * TurboTax Universal offering ID
     */
    const val turboTaxOfferingId = "intuit.cg.turbotax_universal_android"

    /**
     * Checks if the [offeringId] is associated with TurboTax
     */
    fun isTaxOfferingId(offeringId: String) =
        offeringId.equals(turboTaxOfferingId, ignoreCase = true)
                || offeringId.equals(turboOfferingId, ignoreCase = true)
}
