/*
 * Turns a decoded BC licence split into three segments into name, address and birth-date values.
 * The name sits alone in segment 1, and segment 2 holds the address and birth date.
 */
package ca.selviza.turbotaxuniversal.utils

import kotlin.Pair

internal class ThreeSegmentBCDriversLicence(private val dataSegment: List<String>) : BCDriversLicence() {
    override val nameSegment: Pair<String, String> get() {
        // For "SMITH,$JOHN PAUL" this yields ("JOHN", "SMITH"). The first name keeps only its
        // first word, and the last name loses its commas.
        val names = dataSegment[1].split("$")
        val firstName = names[1].split("\\s+".toRegex())[0]
        val lastName = names[0].replace(",", "")
        return Pair(firstName, lastName)
    }

    /**
     * If "?;" is missing, this and dobSegment both return the whole segment.
     */
    override val addressSegment: String get() = dataSegment[2].substringBefore("?;")

    override val dobSegment: String get() = dataSegment[2].substringAfter("?;")
}
