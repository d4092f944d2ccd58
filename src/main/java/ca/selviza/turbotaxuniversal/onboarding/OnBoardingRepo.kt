/*
 * Keeps the state of an onboarding flow: the life-style tiles a user can select, the user data
 * gathered so far, and helpers that turn both into a subscription recommendation, display strings
 * and a barcode capture setup. Life-style tiles are built once and the same list instance is
 * handed out, so selection flags set by callers on those tiles are what
 * recommendProperSubscription later reads. userData is shared: tile building reads its por,
 * scanning a licence replaces it, and the address and name helpers format it. Set por before the
 * first generateLifeStyleTiles call, since the tile set is then fixed until clearLifeStyleTiles.
 */
package ca.selviza.turbotaxuniversal.onboarding

import android.content.res.Resources

import ca.selviza.tto.mobile.R
import ca.selviza.turbotax.mobile.R.drawable
import ca.selviza.turbotaxuniversal.appshell.utils.SKU
import ca.selviza.turbotaxuniversal.models.OnBoardingData
import ca.selviza.turbotaxuniversal.models.OnBoardingTile
import ca.selviza.turbotaxuniversal.models.QuebecAbbr
import ca.selviza.turbotaxuniversal.utils.DriversLicenceParseResult
import ca.selviza.turbotaxuniversal.utils.DriversLicenceParser
import ca.selviza.turbotaxuniversal.utils.isFrench

import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig

const val TAG = "OnBoarding"

class OnBoardingRepo(
    private val resources: Resources,
    private val driversLicenceParser: DriversLicenceParser
) {
    /**
     * Returned by reference from generateLifeStyleTiles, so callers toggling isSelected change the
     * state used here.
     */
    private val lifeStyleTiles: ArrayList<OnBoardingTile> = arrayListOf()

    var userData: OnBoardingData = OnBoardingData()

    /**
     * Only clears selection flags and keeps the tiles, unlike clearLifeStyleTiles.
     */
    fun resetLifeStyleTiles() = run {
        lifeStyleTiles.forEach { tile ->
            tile.isSelected =
                false
        }
    }

    /**
     * Returns the prodId of the recommended SKU, or -1 when tiles were never generated or none is
     * selected. The first matching branch wins. For example, self-employed plus difm gives
     * FULL_SERVICE_SELF_EMPLOYED, self-employed plus investments gives SELF_EMPLOYED, and only
     * income or student selected falls through to FREE.
     */
    internal fun recommendProperSubscription(): Int = run {

        var recommendedProduct =
            if (lifeStyleTiles.isNotEmpty() && !nothingSelected()) when {
                isLifeEventSelected(R.string.difm) -> {
                    when {
                        isLifeEventSelected(R.string.selfemployed) -> {
                            SKU.FULL_SERVICE_SELF_EMPLOYED
                        }
                        else -> {
                            SKU.FULL_SERVICE
                        }
                    }
                }
                // Either of these two tiles alone is enough for the assisted tier.
                isLifeEventSelected(R.string.expert_review_canada)
                        || isLifeEventSelected(R.string.cpa_assistance) -> {
                    when {
                        isLifeEventSelected(R.string.selfemployed) -> {
                            SKU.ASSIST_REVIEW_SELF_EMPLOYED
                        }
                        else -> {
                            SKU.ASSIST_REVIEW
                        }
                    }
                }
                isLifeEventSelected(R.string.selfemployed) -> {
                    SKU.SELF_EMPLOYED
                }

                isLifeEventSelected(R.string.investments) -> {
                    SKU.PREMIER
                }

                isLifeEventSelected(R.string.deductions_credits) ||
                        isLifeEventSelected(R.string.rrsp) ||
                        isLifeEventSelected(R.string.charity) ||
                        isLifeEventSelected(R.string.health) -> {
                    SKU.STANDARD
                }
                else -> {
                    SKU.FREE
                }
            } else {
                null
            }
        recommendedProduct?.prodId ?: -1
    }

    /**
     * Matches by title resource id, not index; a tile absent from the list, such as difm when it
     * was left out, counts as unselected.
     */
    private fun isLifeEventSelected(titleResId: Int): Boolean {
        val findLifeEvent = lifeStyleTiles.find {
            it.itemTitle == titleResId
        }
        return findLifeEvent != null && findLifeEvent.isSelected
    }

    private fun nothingSelected() = lifeStyleTiles.none { it.isSelected }

    /**
     * Builds a new list on every call, with index values 0 to 5 in list order; nothing is cached
     * or kept here.
     */
    fun generateLastYearTaxTiles(): ArrayList<OnBoardingTile> {
        val lastYearTaxTiles = arrayListOf<OnBoardingTile>()
        lastYearTaxTiles.add(OnBoardingTile(drawable.icn_turbotax, R.string.used_turbotax, 0))
        lastYearTaxTiles.add(
            OnBoardingTile(
                drawable.icn_other_software,
                R.string.used_other_software,
                1
            )
        )
        lastYearTaxTiles.add(OnBoardingTile(drawable.icn_accountant, R.string.used_accountant, 2))
        lastYearTaxTiles.add(OnBoardingTile(drawable.icn_business, R.string.used_tax_service, 3))
        lastYearTaxTiles.add(OnBoardingTile(drawable.icn_new_filer, R.string.first_time_filer, 4))
        lastYearTaxTiles.add(OnBoardingTile(drawable.icn_other, R.string.used_other, 5))
        return lastYearTaxTiles
    }

    /**
     * Only the first call after construction or clearLifeStyleTiles builds tiles. Later calls
     * return the same list even if language or userData.por changed.
     */
    fun generateLifeStyleTiles(): ArrayList<OnBoardingTile> {
        if (lifeStyleTiles.isEmpty()) {
            lifeStyleTiles.add(
                OnBoardingTile(
                    drawable.icn_max_deduction,
                    R.string.deductions_credits,
                    0
                )
            )
            lifeStyleTiles.add(OnBoardingTile(drawable.icn_income, R.string.income, 1))
            lifeStyleTiles.add(OnBoardingTile(drawable.icn_medical, R.string.health, 2))
            lifeStyleTiles.add(
                OnBoardingTile(
                    drawable.icn_dependent,
                    R.string.children_dependents,
                    3
                )
            )
            lifeStyleTiles.add(OnBoardingTile(drawable.icn_charity, R.string.charity, 4))
            lifeStyleTiles.add(OnBoardingTile(drawable.icn_rrsp, R.string.rrsp, 5))
            lifeStyleTiles.add(OnBoardingTile(drawable.icn_student, R.string.student, 6))
            lifeStyleTiles.add(OnBoardingTile(drawable.icn_expert, R.string.cpa_assistance, 7))
            lifeStyleTiles.add(OnBoardingTile(drawable.icn_stock_sale, R.string.investments, 8))
            lifeStyleTiles.add(
                OnBoardingTile(
                    drawable.icn_self_employed,
                    R.string.selfemployed,
                    9
                )
            )
            // This tile has index 11 but is added before the index 10 tile, so list position and
            // index differ from here on.
            lifeStyleTiles.add(
                OnBoardingTile(
                    R.drawable.icn_expert_review_canada,
                    R.string.expert_review_canada,
                    11
                )
            )
            // difm is added only when the language is not French and the place of residence is not
            // QuebecAbbr, and this is checked only when the list is built.
            if (!isFrench() && userData.por != QuebecAbbr) {
                lifeStyleTiles.add(OnBoardingTile(R.drawable.icn_difm, R.string.difm, 10))
            }
        }
        return lifeStyleTiles
    }

    /**
     * Gives tile index values in list order, e.g. income and charity selected gives [1, 4].
     */
    fun getSelectedLifeStyleIndex(): List<Int> {
        return lifeStyleTiles.filter {
            it.isSelected
        }.map {
            it.index
        }
    }

    /**
     * Builds the tiles first, so this also works after clearLifeStyleTiles. It only sets flags to
     * true and leaves existing selections in place.
     */
    fun resetLifeStyleTilesSelection(selections: List<Int>) {
        generateLifeStyleTiles()
        selections.forEach {
            // Selections are tile index values (as getSelectedLifeStyleIndex gives them), not list
            // positions: difm (index 10) comes after expert review (index 11) in the list. Unknown
            // values are ignored.
            lifeStyleTiles.find { tile -> tile.index == it }?.isSelected = true
        }
    }

    /**
     * The next generateLifeStyleTiles rebuilds the list and checks the difm condition again; until
     * then recommendProperSubscription returns -1.
     */
    fun clearLifeStyleTiles() {
        lifeStyleTiles.clear()
    }

    fun getResourceString(resId: Int) = resources.getString(resId)

    /**
     * Creates a new default config on each call, turns on barcode capture, and sets the error
     * dialog to offer skip as the positive button and try again as the negative one.
     */
    fun getBarcodeCaptureConfig(): ImageCaptureConfig {
        val config = ImageCaptureConfigFactory.createDefaultImageCaptureConfig()

        //############### Enable/Disable Barcode capture ###############
        config.scanbotAutoCaptureDelay = 0.25f
        config.isCameraViewChromeEnabled = false
        config.isIQMUIEnabled = true
        config.isMsgSlimDocEnabled = true
        config.isReceiptOCREnabled = true
        config.isBarcodeCaptureEnabled = true
        config.barcodeCameraZoomFactor = 2
        config.setShouldShowBarcodeSample(true)
        config.isCameraCornerIndicatorEnabled = true

        //############### Error dialog box setup ###############
        config.barcodeDialogBoxMessage =
            getResourceString(R.string.onboarding_drivers_licence_error_body)
        config.barcodeDialogBoxTitle =
            getResourceString(R.string.onboarding_drivers_licence_error_title)
        config.barcodeDialogBoxPositiveButtonText = getResourceString(R.string.skip)
        config.barcodeDialogBoxNegativeButtonText = getResourceString(R.string.try_again)

        return config
    }


    /**
     * Returns the parser's result unchanged. On SUCCESS the parsed data replaces userData as a
     * whole, carrying over only taxpEmail, so other fields entered earlier are dropped; on ERROR
     * userData stays as it was.
     */
    suspend fun processScannedData(rawData: String): DriversLicenceParseResult =
        driversLicenceParser.parse(rawData).apply {
            when (this) {
                is DriversLicenceParseResult.SUCCESS -> {
                    onBoardingData.let {
                        it.taxpEmail = userData.taxpEmail
                        userData = it
                    }
                }
                is DriversLicenceParseResult.ERROR -> {
                    //NOP
                }
            }
        }

    /**
     * Three lines: street, then city and province joined by a comma, then postal code.
     */
    fun getUserAddress() =
        "${userData.streetAddr}\n${userData.cityAddr}, ${userData.provinceAddr}\n${userData.postalAddr}"

    /**
     * First and last name joined by one space.
     */
    fun getUserFullName() = "${userData.taxpFirstName} ${userData.taxpLastName}"

}
