/*
 * Checks the onboarding input rules and the SKU that the lifestyle tiles recommend, without the
 * app's own Application class. FormValidator is tested with its default rules and with a
 * configured rule that overrides only some fields. OnBoardingRepo builds the tiles, their
 * selection drives recommendProperSubscription, and a Quebec residence removes one tile.
 */
package ca.selviza.turbotaxuniversal.onboarding

import android.app.Application
import android.location.Geocoder
import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.logging.Logger
import ca.selviza.turbotaxuniversal.models.ProvinceModel
import ca.selviza.turbotaxuniversal.utils.DriversLicenceParser
import ca.selviza.turbotaxuniversal.utils.FormValidator
import ca.selviza.turbotaxuniversal.utils.FormValidatorRule
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The input checks of the onboarding pages and the SKU the life-style answers recommend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnBoardingRulesTest {

    private lateinit var repo: OnBoardingRepo

    @Before
    fun setUp() {
        // Logging is turned off because the app's own setup is not run here.
        Logger.skipLogging = true
        // A null rule makes every field use the default pattern.
        Configuration.formValidator = FormValidator(null)
        val app = RuntimeEnvironment.getApplication()
        // The licence parser the repo needs is given a Canadian Geocoder and the province list
        // from resources.
        repo = OnBoardingRepo(app.resources, DriversLicenceParser(Geocoder(app, Locale.CANADA), ProvinceModel(app.resources)))
    }

    @Test
    fun defaultFormRules() {
        val v = Configuration.formValidator
        assertTrue(v.validateName("Zoë-Anne O'Neil") && v.validateName("élodie"))
        // A leading hyphen or any digit makes a name invalid.
        assertFalse(v.validateName("-Anne") || v.validateName("R2D2"))
        assertTrue(v.validateEmail("jane.doe+tax@example.ca"))
        assertFalse(v.validateEmail("jane@example") || v.validateEmail("jane doe@example.com"))
        assertTrue(v.validatePostalCode("k1a 0b1") && v.validatePostalCode("K1A0B1"))
        // Five characters, or a digit where a letter belongs, fails the postal check.
        assertFalse(v.validatePostalCode("K1A 0B") || v.validatePostalCode("11A 0B1"))
        assertTrue(v.validateStreetAddress("12-B Rue St-Jean #4") && v.validateCity("Trois-Rivières"))
        assertFalse(v.validateStreetAddress("#4 Main") || v.validateCity("X"))
    }

    @Test
    fun configuredRuleReplacesOnlyItsField() {
        // Only the first and last rules are given; the nulls leave those fields on their defaults.
        val v = FormValidator(FormValidatorRule("[A-Z]+", null, null, null, null, "\\d{5}"))
        assertTrue(v.validateName("JANE") && v.validatePostalCode("90210"))
        assertFalse(v.validateName("Jane") || v.validatePostalCode("K1A 0B1"))
        // Email keeps its default rule, so a plain address still passes.
        assertTrue(v.validateEmail("a@b.co"))
    }

    /**
     * Clears and rebuilds the tiles, selects those whose title is listed, and returns the
     * recommendation, so each call starts from no selection.
     */
    private fun pick(vararg titles: Int): Int {
        repo.clearLifeStyleTiles()
        repo.generateLifeStyleTiles().forEach { it.isSelected = it.itemTitle in titles }
        return repo.recommendProperSubscription()
    }

    @Test
    fun recommendationPriority() {
        // With no tile selected the result is -1, not a SKU.
        assertEquals(-1, pick())
        assertEquals(SKU.FREE.prodId, pick(R.string.student, R.string.income))
        assertEquals(SKU.STANDARD.prodId, pick(R.string.rrsp, R.string.student))
        assertEquals(SKU.PREMIER.prodId, pick(R.string.investments, R.string.health))
        assertEquals(SKU.SELF_EMPLOYED.prodId, pick(R.string.selfemployed, R.string.investments))
        assertEquals(SKU.ASSIST_REVIEW.prodId, pick(R.string.cpa_assistance, R.string.investments))
        assertEquals(SKU.ASSIST_REVIEW_SELF_EMPLOYED.prodId, pick(R.string.expert_review_canada, R.string.selfemployed))
        // The DIFM tile outranks expert review, and with self-employed it gives the self-employed
        // full-service SKU below.
        assertEquals(SKU.FULL_SERVICE.prodId, pick(R.string.difm, R.string.expert_review_canada))
        assertEquals(SKU.FULL_SERVICE_SELF_EMPLOYED.prodId, pick(R.string.difm, R.string.selfemployed))
    }

    @Test
    fun quebecHasNoDifmTileAndRestoredChoicesKeepTheirTile() {
        repo.userData.por = "QC"
        // With residence QC the DIFM tile is not generated, leaving 11.
        assertEquals(11, repo.generateLifeStyleTiles().size)
        // The DIFM title matches no tile, so only student counts and the result is FREE.
        assertEquals(SKU.FREE.prodId, pick(R.string.difm, R.string.student))

        repo.userData.por = "ON"
        repo.clearLifeStyleTiles()
        repo.resetLifeStyleTilesSelection(listOf(10))   // tile index 10 = difm, listed after expert review
        assertEquals(listOf(10), repo.getSelectedLifeStyleIndex())
        // Restoring index 10 under ON selects the DIFM tile again, which gives FULL_SERVICE.
        assertEquals(SKU.FULL_SERVICE.prodId, repo.recommendProperSubscription())
    }
}
