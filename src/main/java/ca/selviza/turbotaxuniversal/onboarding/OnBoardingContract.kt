/*
 * Declares the interfaces that tie together the onboarding host screen, its carousel pages and
 * their presenters. The host View offers navigation and an authorization client. Presenter
 * attaches to it with optional saved state and exposes stateToSave so that state can be restored
 * later. Each carousel page is a ViewWithPresenter, whose attach and detach bracket its presenter.
 * The page presenters share small retriever interfaces for first name, email, date of birth and
 * province, and the summary and edit presenters combine these. Tile pages extend
 * OnBoardingTileView and receive their tiles through OnBoardingTilePresenter.onViewAttached.
 */
package ca.selviza.turbotaxuniversal.onboarding

import androidx.fragment.app.FragmentManager

import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationActionCallback
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.DialogFragmentCallback
import ca.selviza.turbotaxuniversal.models.OnBoardingData
import ca.selviza.turbotaxuniversal.models.OnBoardingTile
import ca.selviza.turbotaxuniversal.models.Province
import ca.selviza.turbotaxuniversal.ui.BottomSlideDialogParent

import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.spc.authorization.AuthorizationClient

import java.util.ArrayList
import java.util.HashMap

interface OnBoardingContract {

    /**
     * The host screen implements this. OnBoardingPresenter holds it only between attachToView and
     * detachFromView and calls it to move between screens.
     */
    interface View {
        val authClient: AuthorizationClient
        fun initImageCaptureConfig(config: ImageCaptureConfig)

        // === Navigation ===
        fun navigateLastYearTaxNext()
        /**
         * The callback receives the sign-in outcome; OnBoardingPresenter passes itself as the
         * callback.
         */
        fun navigateSignIn(callback: AuthorizationActionCallback)
        fun navigateSignUp(
            sku: Int,
            callback: AuthorizationActionCallback
        )

        fun navigateApp(sku: Int, data: OnBoardingData)
        /**
         * OnBoardingPresenter passes the repo's recommended subscription here. shouldAnimate is
         * true when onboarding finishes and false after a cancelled sign-in or sign-up.
         */
        fun navigatePLU(recommendedSKU: Int, shouldAnimate: Boolean)

        fun navigatePersonalSummary()
        fun navigateDriversLicenceScanning()
        fun navigateDriversLicenceManualInput()
        /**
         * OnBoardingPresenter calls this after a successful parse and passes the province's full
         * name.
         */
        fun onDriversLicenceDataParsed(province: String)
        fun showDriversLicenceParseFailureDialog()
    }

    interface Presenter : DialogFragmentCallback {
        /**
         * savedState is a map previously returned by stateToSave, or null for a fresh start; in
         * OnBoardingPresenter, missing or wrongly typed entries fall back to defaults.
         */
        fun attachToView(
            view: View,
            savedState: HashMap<String, Any>?
        )
        /**
         * In OnBoardingPresenter this drops the view reference, so later navigation calls do
         * nothing.
         */
        fun detachFromView()

        /**
         * Clears the selected product, the auth state, the collected user data and the lifestyle
         * tiles.
         */
        fun reset()

        // === State persistence ===
        val stateToSave: HashMap<String, Any>

        // === Interact with View ===
        fun onProductSelected(sku: Int)

        fun onOnBoardingFinish()

        // === Driver's license ===
        fun onDriversLicenceScanned(data: String?)
    }

    /**
     * Every page holder receives this controller when it is created, which gives pages a way to
     * change the visible carousel page and reach the fragment manager.
     */
    interface CarouselController : BottomSlideDialogParent {
        fun getSupportFragmentManager(): FragmentManager
        fun goToPage(targetPos: Int, smoothScroll: Boolean = true)
    }

    // ==== Last year tax ====

    interface LastYearTaxView : OnBoardingTileView<LastYearTaxPresenter>

    interface LastYearTaxPresenter : OnBoardingTilePresenter {
        /**
         * In OnBoardingPresenter, tile index 0 starts sign-in as a returning user and any other
         * index moves to the next page.
         */
        fun onLastYearTaxTileSelected(tile: OnBoardingTile)
    }

    // === Lifestyle ===
    interface LifeStyleView : OnBoardingTileView<LifeStylePresenter>

    interface LifeStylePresenter : OnBoardingTilePresenter {
        fun onLifeStyleTilesSelected()
    }

    // === Turbi ===
    interface TurbiView : ViewWithPresenter<TurbiPresenter>

    interface TurbiPresenter : OnBoardingTilePresenter {
        /**
         * Only indices 0 to 4 are tracked; other values are ignored.
         */
        fun onFeelingSelected(feelingIndex: Int)
    }

    // === Name ===
    interface FirstNameView : ViewWithPresenter<FirstNamePresenter>

    /**
     * validateFirstName returns false for null or blank input and otherwise defers to the form
     * validator.
     */
    interface FirstNamePresenter : FirstNameRetriever {

        // === Interact with View ==
        fun updateFirstName(name: String)

        fun validateFirstName(name: String?): Boolean
    }

    // === Email ===
    interface EmailView : ViewWithPresenter<EmailPresenter>

    interface EmailPresenter : FirstNameRetriever, EmailRetriever {
        fun updateEmail(email: String)

        /**
         * Null or blank input is invalid, as with the first name.
         */
        fun validateEmail(email: String?): Boolean
    }

    // === Driver's license ===
    interface DriversLicenceView : ViewWithPresenter<DriversLicencePresenter>

    /**
     * This is not a tile presenter. isDriversLicenceScanned records whether the current data came
     * from a scan rather than manual entry.
     */
    interface DriversLicencePresenter {
        fun requestScanning()
        fun requestManualInput()
        var isDriversLicenceScanned: Boolean
    }

    // === Birthday ===
    interface BirthdayView : ViewWithPresenter<BirthdayPresenter>

    interface BirthdayPresenter : DobRetriever {
        fun updateDob(dob: String)
        /**
         * The milliseconds are converted to a date-picker string, so both overloads write the same
         * dob field.
         */
        fun updateDob(dob: Long)
    }

    // === Province ===
    interface ProvinceView : ViewWithPresenter<ProvincePresenter>

    interface ProvincePresenter : ProvinceRetriever {
        fun updateProvince(province: String)
        val provinceList: Array<Province>
    }

    // === Personal Summary ===
    interface PersonalSummaryView : ViewWithPresenter<PersonalSummaryPresenter>

    /**
     * Combines the read-only retrievers for the summary page; fullName and address are built by
     * the repo from the stored user data.
     */
    interface PersonalSummaryPresenter :
        EmailRetriever, DobRetriever, ProvinceRetriever, DriversLicencePresenter {

        val fullName: String?
        val address: String?
        var shouldShowSummaryAnimation: Boolean
    }

    interface PersonalSummaryEditView : ViewWithPresenter<PersonalSummaryEditPresenter> {
        fun show()
        fun setOnSaveListener(listener: () -> Unit)
    }

    /**
     * Unlike the first name and email checks, the address validators here treat null or blank
     * input as valid.
     */
    interface PersonalSummaryEditPresenter :
        FirstNamePresenter, EmailPresenter, BirthdayPresenter, ProvincePresenter, DriversLicencePresenter {

        fun updateLastName(newData: String)
        fun updateStreetAddress(newData: String)
        fun updateCity(newData: String)
        fun updatePostalCode(newData: String)
        fun updateProvinceAddress(newData: String)

        val provinceAddress: String?
        val streetAddress: String?
        val city: String?
        val postalCode: String?
        val lastName: String?

        fun validateStreetAddress(input: String?): Boolean
        fun validateCity(input: String?): Boolean
        fun validatePostalCode(input: String?): Boolean
    }

    /**
     * Generic [View] of [OnBoardingContract].
     *
     * @param P A generic type for the corresponding [Presenter] class.
     */
    interface ViewWithPresenter<P> {
        /**
         * OnBoardingAdapter calls attach in onBindViewHolder and detach in onViewRecycled.
         */
        fun attach(presenter: P)
        fun detach()
    }

    /**
     * The UI with multiple choices.
     */
    interface OnBoardingTileView<P : OnBoardingTilePresenter> : ViewWithPresenter<P> {
        fun showTiles(tiles: ArrayList<OnBoardingTile>)
    }

    /**
     * The presenter that manages [OnBoardingTileView].
     */
    interface OnBoardingTilePresenter {
        /**
         * The method is generic so one presenter can serve several tile views; the implementation
         * picks the tiles by the view's runtime type.
         */
        fun <P : OnBoardingTilePresenter> onViewAttached(view: OnBoardingTileView<P>)
    }

    // === User data retriever ===
    interface FirstNameRetriever {
        val firstName: String?
    }

    interface EmailRetriever {
        val email: String?
    }

    interface DobRetriever {
        /**
         * dob is the date-picker string, and dobInMillisecond is the same value converted to
         * milliseconds.
         */
        val dob: String?
        val dobInMillisecond: Long
    }

    interface ProvinceRetriever {
        /**
         * Non-null full name, derived from the stored province abbreviation.
         */
        val province: String
    }
}
