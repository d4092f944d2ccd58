/*
 * Feeds raw licence strings to DriversLicenceParser, reads the onboarding data from its SUCCESS
 * result, or expects the shared ERROR result. The parser is built from a Canadian-locale Geocoder
 * and a ProvinceModel on the app resources, and its suspending parse call runs under runBlocking.
 * The cases cover: BC stripes split by '^' into four, three or two segments; AAMVA lines keyed by
 * three-letter prefixes; the day-first Nova Scotia birth date; and input rejected for a missing
 * name, a malformed postal code, an unknown province or a bad stripe shape.
 */
package ca.selviza.turbotaxuniversal.utils

import android.app.Application
import android.location.Geocoder
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.models.ProvinceModel
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Licence scan payloads: the BC magnetic-stripe forms and the AAMVA element lines. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DriversLicenceParserTest {

    /**
     * A new parser for each test, built in setUp.
     */
    private lateinit var parser: DriversLicenceParser

    @Before
    fun setUp() {
        Logger.skipLogging = true
        val app = RuntimeEnvironment.getApplication()
        parser = DriversLicenceParser(Geocoder(app, Locale.CANADA), ProvinceModel(app.resources))
    }

    /**
     * The cast throws, failing the test, when parse returns anything other than SUCCESS.
     */
    private fun parsed(raw: String) =
        (runBlocking { parser.parse(raw) } as DriversLicenceParseResult.SUCCESS).onBoardingData

    @Test
    fun bcFourSegments() {
        // In the worked case, "DOE,$JANE MARIE" gives last name DOE and first name JANE, and city,
        // province and postal code come from "VICTORIA BC V8W 1A1". The expected birth date
        // matches the last eight digits of the field after the first '=', read as year, month,
        // day.
        val d = parsed("%BCVICTORIA^DOE,\$JANE MARIE^123 MAIN ST\$VICTORIA BC V8W 1A1^?;636028123456=250819900101=?")
        // Province and por are both expected to be BC.
        assertEquals(listOf("JANE", "DOE", "123 MAIN ST", "VICTORIA", "BC", "BC", "V8W 1A1", "1990/01/01"),
            listOf(d.taxpFirstName, d.taxpLastName, d.streetAddr, d.cityAddr, d.provinceAddr, d.por, d.postalAddr, d.dob))
    }

    @Test
    fun bcCityWithATwoLetterWord() {
        // The city holds "ST", a two-letter word like a province code, yet the expected province
        // is still BC, and the city keeps all three words.
        val d = parsed("%BCFORT ST JOHN^DOE,\$JANE^1 MAIN ST\$FORT ST JOHN BC V1J 1A1^?;636028123456=250819900101=?")
        assertEquals(listOf("FORT ST JOHN", "BC", "BC", "V1J 1A1"), listOf(d.cityAddr, d.provinceAddr, d.por, d.postalAddr))
    }

    @Test
    fun bcThreeAndTwoSegments() {
        // Three segments: the address part ends with "?" and no further '^', and the date field
        // 250819851231 again gives its last eight digits, 1985/12/31.
        val three = parsed("%BCVANCOUVER^SMITH,\$JOHN^45 OAK AVE\$VANCOUVER BC V6B 2W9?;636028999=250819851231=?")
        assertEquals(listOf("JOHN", "SMITH", "VANCOUVER", "V6B 2W9", "1985/12/31"),
            listOf(three.taxpFirstName, three.taxpLastName, three.cityAddr, three.postalAddr, three.dob))
        // merged name: the city prefix is cut from the name segment to find the last name
        val two = parsed("%BCSURREYLEE,\$ANN^7 ELM ST\$SURREY BC V3T 0A1?;636028=250820000229=?")
        // 2000/02/29 shows a leap-day birth date is accepted.
        assertEquals(listOf("ANN", "LEE", "SURREY", "2000/02/29"),
            listOf(two.taxpFirstName, two.taxpLastName, two.cityAddr, two.dob))
    }

    @Test
    fun aamvaLinesAndNovaScotiaDateOrder() {
        // After the ANSI header, DCS gives the last name with its trailing comma dropped, DAC the
        // first name, DBB the date as yyyyMMdd, and DAJ the province, which is also expected as
        // por.
        val on = parsed("ANSI 636012\nDCSTREMBLAY,\nDACMARC\nDBB19770415\nDAG1 KING ST W\nDAITORONTO\nDAJON\nDAKM5H 1A1\n")
        assertEquals(listOf("MARC", "TREMBLAY", "TORONTO", "ON", "M5H 1A1", "1977/04/15"),
            listOf(on.taxpFirstName, on.taxpLastName, on.cityAddr, on.por, on.postalAddr, on.dob))
        // Nova Scotia writes the birthday day first
        val ns = parsed("DCSMACNEIL\nDCTFIONA\nDBB15041977\nDAG2 SPRING GDN\nDAIHALIFAX\nDAJNS\nDAKB3H 1A1\n")
        // This input has no ANSI header line, and the first name comes from DCT.
        assertEquals("1977/04/15", ns.dob)
    }

    @Test
    fun rejectsIncompleteOrMalformedData() {
        // missing first name
        assertSame(DriversLicenceParseResult.ERROR,
            runBlocking { parser.parse("DCSDOE\nDBB19900101\nDAG1 A ST\nDAIOTTAWA\nDAJON\nDAKK1A 0B1\n") })
        // postal code not in "A1A 1A1" form
        assertSame(DriversLicenceParseResult.ERROR,
            runBlocking { parser.parse("DCSDOE\nDACJO\nDBB19900101\nDAG1 A ST\nDAIOTTAWA\nDAJON\nDAKK1A0B1\n") })
        // no province and the geocoder knows nothing of the postal code
        assertSame(DriversLicenceParseResult.ERROR,
            runBlocking { parser.parse("DCSDOE\nDACJO\nDBB19900101\nDAG1 A ST\nDAIOTTAWA\nDAKK1A 0B1\n") })
        // BC stripe without the "$" name separator, and one with five segments
        assertSame(DriversLicenceParseResult.ERROR, runBlocking { parser.parse("%BCX^DOE JANE^1 A\$X BC V8W 1A1^?;1=19900101=?") })
        // Five '^'-separated segments are more than any accepted form.
        assertSame(DriversLicenceParseResult.ERROR, runBlocking { parser.parse("%BCX^A^B^C^D") })
    }
}
