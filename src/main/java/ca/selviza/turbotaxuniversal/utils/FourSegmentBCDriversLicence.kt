/*
 * Exposes licence segments 1, 2 and 3 as name, address and birth date.
 */
package ca.selviza.turbotaxuniversal.utils

class FourSegmentBCDriversLicence(private val dataSegment: List<String>) : BCDriversLicence() {
    override val nameSegment: Pair<String, String>
        get() {
            // Splits literally on $: "SMITH,$JOHN PAUL" yields first name JOHN and last name
            // SMITH.
            val name = dataSegment[1].split("$")
            val firstName = name[1].split("\\s+".toRegex())[0]
            val lastName = name[0].replace(",", "")

            return Pair(firstName, lastName)
        }

    override val addressSegment: String
        get() {
            return dataSegment[2]
        }

    override val dobSegment: String
        get() {
            return dataSegment[3]
        }
}
