/*
 * Handles a two-segment licence layout: segment 0 holds the name, and segment 1 holds the address
 * and birth date joined by "?;".
 */
package ca.selviza.turbotaxuniversal.utils

import kotlin.Pair

internal class TwoSegmentBCDriversLicence(private val dataSegment: List<String>) : BCDriversLicence() {
    override val nameSegment: Pair<String, String> get() {
        val names = dataSegment[0].split("$")
        val firstName = names[1].split("\\s+".toRegex())[0]

        // This reads the addressSegment getter below, so the "?;" split runs again on each access
        // to nameSegment.
        val lastName = parseLastNameFromMergedNameSegment(names[0], addressSegment)
        return Pair(firstName, lastName)
    }

    override val addressSegment: String get() = dataSegment[1].substringBefore("?;")

    override val dobSegment: String get() = dataSegment[1].substringAfter("?;")
}
