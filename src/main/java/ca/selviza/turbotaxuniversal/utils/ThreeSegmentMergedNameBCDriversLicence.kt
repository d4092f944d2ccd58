/*
 * Handles a three-segment licence layout where segment 0 holds only the name. Segments 1 and 2 are
 * the address and the birth date, unsplit.
 */
package ca.selviza.turbotaxuniversal.utils

import kotlin.Pair

internal class ThreeSegmentMergedNameBCDriversLicence(private val dataSegment: List<String>) : BCDriversLicence() {
    override val nameSegment: Pair<String, String> get() {
        val names = dataSegment[0].split("$")
        val firstName = names[1].split("\\s+".toRegex())[0]

        // The last name comes from parseLastNameFromMergedNameSegment, which takes the name's
        // first "$" field and the address segment.
        val lastName = parseLastNameFromMergedNameSegment(names[0], dataSegment[1])
        return Pair(firstName, lastName)
    }

    override val addressSegment: String get() = dataSegment[1]

    override val dobSegment: String get() = dataSegment[2]
}
