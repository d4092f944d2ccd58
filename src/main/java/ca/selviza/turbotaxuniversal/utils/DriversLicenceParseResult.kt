/*
 * Outcome of a driver's licence parse: SUCCESS wraps the extracted OnBoardingData, while ERROR
 * carries nothing.
 */
package ca.selviza.turbotaxuniversal.utils

import ca.selviza.turbotaxuniversal.models.OnBoardingData

sealed class DriversLicenceParseResult {
    data class SUCCESS(var onBoardingData: OnBoardingData) : DriversLicenceParseResult()
    object ERROR : DriversLicenceParseResult()
}
