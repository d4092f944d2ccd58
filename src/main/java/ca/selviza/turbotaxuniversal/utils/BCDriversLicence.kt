/*
 * Base for BC driver's licence data exposing name, address and birth date segments, with a helper
 * that separates the last name from a merged name field.
 */
package ca.selviza.turbotaxuniversal.utils

abstract class BCDriversLicence {
    /**
     * Example: name "%BCJOHN,DOE" and address "$JOHN" give "JOHNDOE" minus the shared prefix
     * "JOHN", so "DOE"; with no non-blank shared prefix the result is "".
     */
    protected fun parseLastNameFromMergedNameSegment(nameSegment: String, addressSegment: String): String {
        val unknownInDriversLicence = nameSegment.substringAfter("%BC").replace(",", "")
        val knownInDriversLicense = addressSegment.substringAfter("$")

        val commonPrefix = unknownInDriversLicence.commonPrefixWith(knownInDriversLicense)

        return if (commonPrefix.isNotBlank()) {
            unknownInDriversLicence.removePrefix(commonPrefix)
        } else {
            ""
        }
    }

    abstract val nameSegment: Pair<String, String>
    abstract val addressSegment: String
    abstract val dobSegment: String
}
