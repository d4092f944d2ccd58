/*
 * Immutable record of a province's full name, abbreviation and welcome message.
 */
package ca.selviza.turbotaxuniversal.models

data class Province(
    val fullName: String,
    val shortName: String,
    val welcomeMsg: String
)
