package ca.selviza.turbotaxuniversal.utils

import android.location.Address
import android.location.Geocoder
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.models.OnBoardingData
import ca.selviza.turbotaxuniversal.models.ProvinceModel
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG_PARSER = "DriversLicenceParser"
private const val MAX_RESULTS = 5
private const val PROVINCE_PATTERN = "\\b[A-Z]{2}\\b"
/**
 * Accepts only uppercase letters and a single whitespace between the halves, e.g. "K1A 0B1".
 */
private const val POSTAL_CODE_PATTERN = "\\b[A-Z]\\d[A-Z]\\s\\d[A-Z]\\d\\b"
private const val FIELD_NAME = "name"
private const val FIELD_ADDR = "addr"
private const val FIELD_DOB = "dob"

class DriversLicenceParser(
    private val geocoder: Geocoder,
    private val provinceModel: ProvinceModel
) {

    suspend fun parse(rawData: String): DriversLicenceParseResult {
        // Input starting with "%BC" uses the "^"-separated layout; everything else is read as
        // newline-separated element lines.
        var parseResult = if (rawData.startsWith("%BC")) {
            parseLicenceFromBC(rawData)
        } else {
            parseLicenceGeneral(rawData)
        }

        if (parseResult is DriversLicenceParseResult.SUCCESS) {
            Logger.i(
                Logger.Type.ALL,
                TAG_PARSER,
                "Parse success for ${parseResult.onBoardingData.provinceAddr}\n"
            )
        }

        return parseResult
    }

    /**
     * Parses the drivers licence data to fetch the first and last name and address and dob
     *
     * @param rawData the raw encoded data to parse
     * @return a [DriversLicenceParseResult.SUCCESS] wrapped [OnBoardingData] if successful,
     *         [DriversLicenceParseResult.ERROR] otherwise
     */
    private suspend fun parseLicenceGeneral(rawData: String): DriversLicenceParseResult {
        val candidate = OnBoardingData()
        val lines = rawData.split("\n")
        var dob: String? = null

        for (line in lines) {
            // Each element line is a three-letter tag followed by its value; the tag is dropped
            // and commas removed. A repeated tag overwrites the earlier value.
            if (line.startsWith("DCS")) { //Last name ISO/IEC 18013-2 - ANSI Alpha 40
                candidate.taxpLastName = line.trim().drop(3).replace(",","")
            } else if (line.startsWith("DAD")) { //Middle name ISO/IEC 18013-2 - ANSI Alpha 40
                candidate.taxpMiddleName = line.trim().drop(3).replace(",","")
            } else if (line.startsWith("DCT") || line.startsWith("DAC")) { //First name ISO/IEC 18013-2 - ANSI Alpha 40
                candidate.taxpFirstName = line.trim().drop(3).replace(",","")
            } else if (line.startsWith("DBB")) { //DOB ISO/IEC 18013-2 - ANSI YYYYMMDD
                dob = line.trim().drop(3)
            } else if (line.startsWith("DAG")) { //Address ISO/IEC 18013-2 - ANSI Alpha 35
                candidate.streetAddr = line.trim().drop(3).replace(",","")
            } else if (line.startsWith("DAI")) { //Address Alpha 15
                candidate.cityAddr = line.trim().drop(3)
            } else if (line.startsWith("DAJ")) { //Address Alpha 2 - Two letter abbreviation of the province or state
                candidate.provinceAddr = line.trim().drop(3)
                candidate.por = candidate.provinceAddr // use the same value for OnBoardingData.por
            } else if (line.startsWith("DAK")) { //Address Alpha 11
                candidate.postalAddr = line.trim().drop(3)
            }
        }

        // fill province information if it was not found in the DAJ field
        if (candidate.provinceAddr.isEmpty() && candidate.postalAddr.isNotEmpty()) {
            val provinceAbbr = getProvinceAbbreviationFromPostalCode(candidate.postalAddr)
            candidate.provinceAddr = provinceAbbr
            candidate.por = provinceAbbr // use the same value for OnBoardingData.por
        }

        // NS licences store the date of birth in reverse order
        if (dob != null) {
            try {
                // The province decides the date layout, so this must run after the postal-code
                // lookup that may fill provinceAddr.
                candidate.dob = if (candidate.provinceAddr == "NS") {
                    formatDobReverse(dob)
                } else {
                    formatDob(dob)
                }
            } catch (ex: Exception) {
                Logger.e(
                    Logger.Type.ALL,
                    TAG_PARSER,
                    buildErrorMessage(candidate.provinceAddr, FIELD_DOB),
                    ex
                )
            }
        }
        return if (isDataValid(candidate)) {
            DriversLicenceParseResult.SUCCESS(candidate)
        } else {
            DriversLicenceParseResult.ERROR
        }
    }

    /**
     * Parses the drivers licence data to fetch the first and last name and address and dob
     *
     * @param rawData the raw encoded data to parse
     * @return a [DriversLicenceParseResult.SUCCESS] wrapped [OnBoardingData] if successful,
     *         [DriversLicenceParseResult.ERROR] otherwise
     */
    private fun parseLicenceFromBC(rawData: String): DriversLicenceParseResult {
        var licence: BCDriversLicence? = null
        val licenceArray = rawData.split("^")

        // Only 2, 3 or 4 "^" parts are recognised; anything else falls through to the error log
        // below.
        if (licenceArray.size == 2) {
            licence = TwoSegmentBCDriversLicence(licenceArray)
        } else if (licenceArray.size == 3) { // could be 3 component or 3 shorter segments
            // With three "^" parts, counting the non-blank pieces before "?;" tells whether the
            // name and address share a segment (two pieces) or not (three pieces); any other count
            // leaves licence null.
            val shortSegments = rawData.substringBefore("?;").split("^").filter { it.isNotBlank() }
            if (shortSegments.size == 2) { // 3 shorter components
                licence = ThreeSegmentMergedNameBCDriversLicence(licenceArray)
            } else if (shortSegments.size == 3) { // 3 normal segments
                licence = ThreeSegmentBCDriversLicence(licenceArray)
            }
        } else if (licenceArray.size == 4) {
            licence = FourSegmentBCDriversLicence(licenceArray)
        }

        if (licence != null) {
            val candidate = OnBoardingData()

            try {
                candidate.taxpFirstName = licence.nameSegment.first
                candidate.taxpLastName = licence.nameSegment.second
            } catch (ex: Exception) {
                Logger.e(
                    Logger.Type.ALL,
                    TAG_PARSER,
                    buildErrorMessage("BC", FIELD_NAME),
                    ex
                )
                return DriversLicenceParseResult.ERROR
            }

            try {
                parseBCAddressFromSegment(candidate, licence.addressSegment)
            } catch (ex: Exception) {
                Logger.e(
                    Logger.Type.ALL,
                    TAG_PARSER,
                    buildErrorMessage("BC", FIELD_ADDR),
                    ex
                )
                return DriversLicenceParseResult.ERROR
            }

            try {
                parseBCDobFromSegment(candidate, licence.dobSegment)
            } catch (ex: Exception) {
                Logger.e(
                    Logger.Type.ALL,
                    TAG_PARSER,
                    buildErrorMessage("BC", FIELD_DOB),
                    ex
                )
                return DriversLicenceParseResult.ERROR
            }

            // Validation runs before trimming, so whitespace-only values pass the emptiness checks
            // here.
            return if (isDataValid(candidate)) {
                // trim the strings to get rid of whitespace that may have just been processed
                candidate.taxpFirstName = candidate.taxpFirstName.trim()
                candidate.taxpLastName = candidate.taxpLastName.trim()
                candidate.taxpMiddleName = candidate.taxpMiddleName.trim()
                candidate.cityAddr = candidate.cityAddr.trim()
                candidate.provinceAddr = candidate.provinceAddr.trim()
                candidate.por = candidate.por.trim()
                candidate.postalAddr = candidate.postalAddr.trim()

                DriversLicenceParseResult.SUCCESS(candidate)
            } else {
                DriversLicenceParseResult.ERROR
            }
        }

        // no supported segment layout matched
        Logger.e(
            Logger.Type.ALL,
            TAG_PARSER,
            "Parse failed for BC: Licence has ${licenceArray.size} components\n"
        )
        return DriversLicenceParseResult.ERROR
    }

    private fun parseBCAddressFromSegment(
        candidate: OnBoardingData,
        addressSegment: String
    ) {
        val address = addressSegment.split("$")

        // ex: 12345 HWY 7, VANCOUVER BC V1V 1V1
        candidate.streetAddr = address[0]

        // The address segment must contain "$"; without it address[1] throws, which the caller
        // logs and turns into ERROR.
        val rest = address[1]
        // idx starts at the end of rest so the city is the whole rest if neither match moved it,
        // though both matches are required and throw otherwise.
        var idx = rest.lastIndex

        // get the index of the postal code and get the code itself
        Regex(POSTAL_CODE_PATTERN)
            .find(rest)
            ?.let { result ->
                candidate.postalAddr = result.value
                // keep the smallest start index found so far
                idx = min(result.range.first, idx)
            } ?: throw IllegalArgumentException("Postal code does not match regex")

        // get the index of the province and get the abbreviation itself
        Regex(PROVINCE_PATTERN)
            .findAll(rest)
            .lastOrNull()
            ?.let { result ->
                candidate.provinceAddr = result.value
                candidate.por = result.value
                // keep the smallest start index found so far
                idx = min(result.range.first, idx)
            } ?: throw IllegalArgumentException("Province does not match regex")

        // need to get the city, everything between the start of string and idx which
        // holds either the index of the province or the postal code, whichever match
        // has the smallest index
        candidate.cityAddr = rest.substring(0, idx)
    }

    private fun parseBCDobFromSegment(
        candidate: OnBoardingData,
        dobSegment: String
    ) {
        // YYYYMMDD=?0/1/2/3
        val dobData = dobSegment.split("=?")[0]
        // takeLast(8) keeps only the trailing eight characters before "=?", so any prefix in the
        // segment is dropped; e.g. "XX19800115=?" gives "19800115" and then "1980/01/15".
        candidate.dob = formatDob(dobData.takeLast(8))
    }

    /**
     * @param dob time in format YYYYMMDD
     * @return date separated by '/' with format YYYY/MM/DD
     */
    private fun formatDob(dob: String?): String {
        if (dob.isNullOrBlank()) {
            return ""
        }
        val finalDob = StringBuilder(dob)
        // Insert at 6 before 4 so the first insertion does not shift the second index: "19800115"
        // becomes "198001/15", then "1980/01/15". Input shorter than six characters throws, which
        // the NS/general caller catches and logs.
        finalDob.insert(6, "/")
        finalDob.insert(4, "/")
        return finalDob.toString()
    }

    /**
     * @param dob time in format DDMMYYYY
     * @return date separated by '/' with format YYYY/MM/DD
     */
    private fun formatDobReverse(dob: String?): String {
        if (dob.isNullOrBlank()) {
            return ""
        }
        // DDMMYYYY is rearranged by position: "15011980" gives "1980/01/15". Input shorter than
        // four characters throws here.
        return dob.substring(4) + "/" + dob.substring(2,4) + "/" + dob.substring(0,2)
    }

    /**
     * Checks run in order name, address, date of birth and stop at the first failing group, so
     * only that group is logged.
     */
    private fun isDataValid(candidate: OnBoardingData): Boolean {
        val name = hashMapOf(
            "lastName" to candidate.taxpLastName.isEmpty(),
            "firstName" to candidate.taxpFirstName.isEmpty()
        )
        if (name.containsValue(true)) {
            Logger.e(
                Logger.Type.ALL,
                TAG_PARSER,
                buildErrorMessage(candidate.provinceAddr, FIELD_NAME),
                NullPointerException("Missing $name")
            )
            return false
        }

        val address = hashMapOf(
            "street" to candidate.streetAddr.isEmpty(),
            "city" to candidate.cityAddr.isEmpty(),
            "province" to !PROVINCE_PATTERN.toRegex().matches(candidate.provinceAddr),
            "postalCode" to !POSTAL_CODE_PATTERN.toRegex()
                .matches(candidate.postalAddr)
        )
        if (address.containsValue(true)) {
            Logger.e(
                Logger.Type.ALL,
                TAG_PARSER,
                buildErrorMessage(candidate.provinceAddr, FIELD_ADDR),
                NullPointerException("Missing $address")
            )
            return false
        }

        // The log here reports the name map, not the date; only the message text is affected.
        if (candidate.dob.isEmpty()) {
            Logger.e(
                Logger.Type.ALL,
                TAG_PARSER,
                buildErrorMessage(candidate.provinceAddr, FIELD_DOB),
                NullPointerException("Missing $name")
            )
            return false
        }

        return true
    }

    private fun buildErrorMessage(province: String, field: String): String {
        // The PrintWriter is empty, so only its object text is appended, not a stack trace.
        return "Parse failed for $province on field $field\n${PrintWriter(StringWriter())}"
    }

    private suspend fun getProvinceAbbreviationFromPostalCode(postalCode: String): String {
        return withContext(Dispatchers.IO) {
            val geocoderResults: List<Address> = try {
                // Blocking network call, so it runs on Dispatchers.IO; IO and argument failures
                // are logged and treated as no results.
                geocoder.getFromLocationName(postalCode, MAX_RESULTS)
            } catch (e: IOException) {
                Logger.e(
                    Logger.Type.ALL,
                    TAG_PARSER,
                    "Error fetching locations with Geocoder",
                    e
                )
                emptyList()
            } catch (e: IllegalArgumentException) {
                Logger.e(
                    Logger.Type.ALL,
                    TAG_PARSER,
                    "Postal code is null",
                    e
                )
                emptyList()
            }
            // check that all province names are the same and proceed,
            // else we will have multiple geocoder results for multiple provinces
            if (geocoderResults.isNotEmpty() && geocoderResults.all { it.adminArea == geocoderResults[0].adminArea }) {
                provinceModel.getProvinceAbbreviation(geocoderResults[0].adminArea)
            } else {
                ""
            }
        }
    }
}
