/*
 * Implements every onboarding presenter interface in one class, so the host screen and all
 * carousel pages share one state. That state is the chosen SKU, an auth state, the licence-scan
 * and summary-animation flags, and the user data and lifestyle selections held in OnBoardingRepo.
 * Page input writes into repo.userData, and stateToSave packs the same values into a map that
 * attachToView reads back. The last-year-tax tile leads to sign-in or onward. Finishing opens plan
 * selection, and picking a product enters the app if signed in, otherwise sign-up. Steps send
 * KochavaEvent and SegmentEvent tracking.
 */
package ca.selviza.turbotaxuniversal.onboarding

import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaAccountActionOrigin_WIDGET
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEvent
import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaMarketingUtil
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.auth.callbacks.AuthorizationActionCallback
import ca.selviza.turbotaxuniversal.appshell.model.AppDataModel
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil
import ca.selviza.turbotaxuniversal.appshell.utils.dialogfragment.TTUDialogFragment
import ca.selviza.turbotaxuniversal.models.OnBoardingData
import ca.selviza.turbotaxuniversal.models.OnBoardingTile
import ca.selviza.turbotaxuniversal.models.Province
import ca.selviza.turbotaxuniversal.models.ProvinceModel
import ca.selviza.turbotaxuniversal.startup.task.BaseCheckAuthorizationCompletionHandler
import ca.selviza.turbotaxuniversal.ui.DatePickerFactory
import ca.selviza.turbotaxuniversal.utils.CoroutineManager
import ca.selviza.turbotaxuniversal.utils.DriversLicenceParseResult

import com.intuit.spc.authorization.handshake.AuthorizationState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * These keys link stateToSave and attachToView, so both must use the same key for each value.
 */
const private val STATE_DL_SCANNED = "dl_scanned"
const private val STATE_AUTH_STATE = "auth_state"
const private val STATE_SELECTED_SKU= "selected_sku"
const private val STATE_USER_DATA= "user_data"
const private val STATE_LIFE_STYLE_CHOICES= "life_style_choices"
const private val STATE_SHOW_SUMMARY_ANIMATION= "show_summary_animation"

class OnBoardingPresenter(
        private val repo: OnBoardingRepo,
        private val appDataModel: AppDataModel,
        private val sharedPreferencesHelper: SharedPreferencesHelper,
        private val provinceModel: ProvinceModel,
        private val coroutineManager: CoroutineManager
) : OnBoardingContract.Presenter,
        AuthorizationActionCallback,
        OnBoardingContract.LastYearTaxPresenter,
        OnBoardingContract.LifeStylePresenter,
        OnBoardingContract.FirstNamePresenter,
        OnBoardingContract.EmailPresenter,
        OnBoardingContract.BirthdayPresenter,
        OnBoardingContract.ProvincePresenter,
        OnBoardingContract.PersonalSummaryPresenter,
        OnBoardingContract.PersonalSummaryEditPresenter,
        OnBoardingContract.DriversLicencePresenter,
        OnBoardingContract.TurbiPresenter {

    /**
     * Every call uses a safe call, so callbacks that arrive after detachFromView do nothing.
     */
    private var view: OnBoardingContract.View? = null

    /**
     * -1 means no product has been chosen yet; both reset and a missing saved value return it to
     * -1.
     */
    private var selectedSku = -1
    /**
     * Set by the last-year-tax tile and by the authorization check. RETURN_USER changes how
     * sign-up requests and sign-in cancels are handled.
     */
    private var authState = AuthState.NONE
    override var isDriversLicenceScanned: Boolean = false

    override var shouldShowSummaryAnimation: Boolean = true

    /**
     * Enters the app with selectedSku, which is still -1 if sign-in started from the last-year-tax
     * tile before any product was picked.
     */
    override fun onSignInSuccess() {
        sharedPreferencesHelper[SharedPreferencesUtil::setIsFirstLaunch] = false
        view?.run {
            navigateApp(selectedSku, repo.userData)
        }
        KochavaEvent.CLICK_SIGN_IN.track()
        SegmentEvent.SIGN_IN_SELECTED.track()
    }

    /**
     * A returning user is moved past the last-year-tax page instead of being sent to sign-up.
     */
    override fun onSignUpRequested() {
        KochavaEvent.CLICK_CUSTOMER_RETURN.track(KochavaAccountActionOrigin_WIDGET)
        if (authState == AuthState.RETURN_USER) {
            view?.navigateLastYearTaxNext()
        } else {
            KochavaEvent.CREATE_ACCOUNT.trackOpen()
            SegmentEvent.CREATE_ACCOUNT_OPENED.track()
            view?.navigateSignUp(selectedSku, this)
        }
    }

    override fun onSignUpSuccess() {
        sharedPreferencesHelper[SharedPreferencesUtil::setIsFirstLaunch] = false
        view?.run {
            navigateApp(selectedSku, repo.userData)
        }
        KochavaEvent.CLICK_CREATE_ACCOUNT.track()
        SegmentEvent.CREATE_ACCOUNT_SELECTED.track()
    }

    /**
     * Goes back to plan selection without animation.
     */
    override fun onSignUpCanceled() {
        KochavaEvent.CREATE_ACCOUNT.trackBackPressed()
        view?.navigatePLU(repo.recommendProperSubscription(), false)
    }

    override fun onSignInRequested() {
        KochavaEvent.CLICK_CUSTOMER_RETURN.track(KochavaAccountActionOrigin_WIDGET)
        KochavaEvent.SIGN_IN.trackOpen()
        SegmentEvent.SIGN_IN_OPENED.track()
        view?.navigateSignIn(this)
    }

    /**
     * For a returning user, cancelling sign-in does nothing: there is no tracking and no
     * navigation.
     */
    override fun onSignInCancel() {
        if (authState != AuthState.RETURN_USER) {
            KochavaEvent.SIGN_IN.trackBackPressed()
            SegmentEvent.SIGN_IN_BACK_PRESSED.track()
            view?.navigatePLU(repo.recommendProperSubscription(), false)
        }
    }

    /**
     * The SKU is stored first so that a later sign-up success enters the app with it.
     */
    override fun onProductSelected(sku: Int) {
        selectedSku = sku
        if (authState == AuthState.SIGNED_IN) {
            view?.navigateApp(sku, repo.userData)
        } else {
            view?.navigateSignUp(sku, this)
            KochavaEvent.CREATE_ACCOUNT.trackOpen()
            SegmentEvent.CREATE_ACCOUNT_OPENED.track()
        }
    }

    /**
     * navigatePLU is called right away, without waiting for the asynchronous check. authState
     * changes only when the callback arrives, and any result other than SIGNED_IN sets NONE,
     * replacing RETURN_USER or NORMAL.
     */
    override fun onOnBoardingFinish() {
        view?.authClient?.checkAuthorizationAsync(object : BaseCheckAuthorizationCompletionHandler() {
            override fun checkAuthorizationCompleted(
                authorizationState: AuthorizationState,
                userInfo: MutableMap<String, String>?,
                exception: Exception?
            ) {
                super.checkAuthorizationCompleted(authorizationState, userInfo, exception)
                authState = if (authorizationState == AuthorizationState.SIGNED_IN) {
                    AuthState.SIGNED_IN
                } else {
                    AuthState.NONE
                }
            }
        })
        view?.navigatePLU(repo.recommendProperSubscription(), true)
    }

    /**
     * The auth state is saved as its ordinal and the lifestyle indices as a typed array, because
     * attachToView reads them back in those forms.
     */
    override val stateToSave: HashMap<String, Any> get() {
        return hashMapOf(
                STATE_SELECTED_SKU to selectedSku,
                STATE_AUTH_STATE to authState.ordinal,
                STATE_DL_SCANNED to isDriversLicenceScanned,
                STATE_SHOW_SUMMARY_ANIMATION to shouldShowSummaryAnimation,
                STATE_LIFE_STYLE_CHOICES to repo.getSelectedLifeStyleIndex().toTypedArray(),
                STATE_USER_DATA to repo.userData
        )
    }

    override fun attachToView(view: OnBoardingContract.View, savedState: HashMap<String, Any>?) {
        this.view = view
        // A missing or wrongly typed entry falls back to the default through the as? cast.
        selectedSku = savedState?.get(STATE_SELECTED_SKU) as? Int ?: -1
        authState = (savedState?.get(STATE_AUTH_STATE) as? Int)?.let {
            // An ordinal outside the enum's indices, such as 7 when there are fewer constants,
            // falls back to NONE.
            if (it in AuthState.values().indices) {
                AuthState.values()[it]
            } else {
                null
            }
        } ?: AuthState.NONE
        isDriversLicenceScanned = savedState?.get(STATE_DL_SCANNED) as? Boolean ?: false
        shouldShowSummaryAnimation = savedState?.get(STATE_SHOW_SUMMARY_ANIMATION) as? Boolean ?: true
        // The user data is replaced even when there is no saved state, so a fresh attach starts
        // with empty data.
        repo.userData = savedState?.get(STATE_USER_DATA) as? OnBoardingData ?: OnBoardingData()
        (savedState?.get(STATE_LIFE_STYLE_CHOICES) as? Array<*>)?.let {
            // Any element that is not an Int is dropped before the selection is restored.
            repo.resetLifeStyleTilesSelection(it.filterIsInstance<Int>())
        }
        // This runs on every attach, after any saved selection has been restored.
        repo.resetLifeStyleTiles()
    }

    override fun detachFromView() {
        view = null
        coroutineManager.cancel()
    }

    /**
     * isDriversLicenceScanned and shouldShowSummaryAnimation keep their current values.
     */
    override fun reset() {
        selectedSku = -1
        authState = AuthState.NONE
        repo.userData = OnBoardingData()
        repo.clearLifeStyleTiles()
    }

    override fun onDriversLicenceScanned(data: String?) {
        if (data == null) {
            // User manually enter the data
            isDriversLicenceScanned = false
            view?.navigateDriversLicenceManualInput()
        } else {
            isDriversLicenceScanned = true
            // The parse runs on the default scope, and the view calls switch back to the main
            // dispatcher.
            coroutineManager.defaultScope.launch {
                val result = repo.processScannedData(data)
                withContext(Dispatchers.Main) {
                    // SUCCESS is matched by type and ERROR by equality; any other result leaves
                    // the screen as it is. On success, the province is copied to appDataModel, as
                    // updateProvince does.
                    if (result is DriversLicenceParseResult.SUCCESS) {
                        appDataModel.por = repo.userData.por
                        view?.onDriversLicenceDataParsed(province)
                        view?.navigatePersonalSummary()
                    } else if (result == DriversLicenceParseResult.ERROR) {
                        view?.showDriversLicenceParseFailureDialog()
                    }
                }
            }
        }
    }

    /**
     * Only the licence parse failure dialog reacts; any other dialog id is ignored.
     */
    override fun onPositiveButtonClick(dialogId: Int) {
        if (dialogId == TTUDialogFragment.DRIVERS_LICENCE_PARSE_FAILURE) {
            // Fall back to manual entry
            view?.navigateDriversLicenceManualInput()
        }
    }

    override fun onNegativeButtonClick(dialogId: Int) {}

    override fun onCancel(dialogId: Int) {}

    override fun onNetworkError() {}

    override fun onUserDataError() {}

    /**
     * A tile view of any other type receives no tiles.
     */
    override fun <T : OnBoardingContract.OnBoardingTilePresenter> onViewAttached(view: OnBoardingContract.OnBoardingTileView<T>) {
        if (view is OnBoardingContract.LastYearTaxView) {
            view.showTiles(repo.generateLastYearTaxTiles())
        } else if (view is OnBoardingContract.LifeStyleView) {
            view.showTiles(repo.generateLifeStyleTiles())
        }
    }

    override fun onLastYearTaxTileSelected(tile: OnBoardingTile) {
        // Index 0 marks a returning user; every other index sets NORMAL. Tracking is sent in both
        // cases.
        if (tile.index == 0) {
            // Launch IUS widget
            authState = AuthState.RETURN_USER
            view?.navigateSignIn(this)
        } else {
            authState = AuthState.NORMAL
            view?.navigateLastYearTaxNext()
        }
        sendLastYearTaxKochavaTracking(tile.index)
    }

    private fun sendLastYearTaxKochavaTracking(selectedItemIndex: Int) {
        // Indices 0 to 5 map to a tracking label; any other index sends nothing.
        val lastYearTaxValArray: Array<String> = arrayOf("TurboTax", "OtherTax", "Taxpro", "TaxService", "FirstTime", "Other")
        if (selectedItemIndex in lastYearTaxValArray.indices) {
            KochavaEvent.SUBMIT_ONBOARDING_LAST_YEAR_TAX.track(lastYearTaxValArray[selectedItemIndex])
        }
    }

    override fun onFeelingSelected(feelingIndex: Int) {
        // Indices 0 to 4 map to a label; others are ignored.
        val feelingValArray: Array<String> = arrayOf("Worried", "BelowNeutral", "Neutral", "AboveNeutral", "Confident")
        if (feelingIndex in feelingValArray.indices) {
            KochavaEvent.ONBOARDING_TURBI_FEELING.track(feelingValArray[feelingIndex])
        }
    }

    override fun onLifeStyleTilesSelected() {
        sendLifeStyleKochavaTracking()
    }

    private fun sendLifeStyleKochavaTracking() {
        val lifeStyleValArray: Array<String> = arrayOf("DeductionsCredits", "Income", "Medical", "Dependants", "Donations", "RRSP\u2019s", "Student",
                "Rental", "Simple", "Assisted", "Stocks", "SelfEmployed")
        // Passes the selected tile indices together with the label array, and KochavaMarketingUtil
        // pairs them.
        KochavaMarketingUtil.sendFinancialPicture(repo.getSelectedLifeStyleIndex(), lifeStyleValArray)
    }

    override val firstName: String? get() {
        return repo.userData.taxpFirstName
    }

    override fun updateFirstName(name: String) {
        repo.userData.taxpFirstName = name
    }

    override fun validateFirstName(name: String?): Boolean {
        // Null or blank input fails before the form validator is consulted.
        return !name.isNullOrBlank() && Configuration.formValidator.validateName(name)
    }
    override val email: String? get() {
        return repo.userData.taxpEmail
    }

    override fun updateEmail(email: String) {
        repo.userData.taxpEmail = email
    }

    override fun validateEmail(email: String?): Boolean {
        return !email.isNullOrBlank() && Configuration.formValidator.validateEmail(email)
    }

    /**
     * Replaces all user data, including the name and email entered on earlier pages, before
     * scanning starts.
     */
    override fun requestScanning() {
        resetUserInfo()
        view?.initImageCaptureConfig(repo.getBarcodeCaptureConfig())
        view?.navigateDriversLicenceScanning()
    }

    override fun requestManualInput() {
        resetUserInfo()
    }

    private fun resetUserInfo() {
        repo.userData = OnBoardingData()
    }

    override val dob: String? get() {
        return repo.userData.dob
    }

    override fun updateDob(dob: String) {
        repo.userData.dob = dob
    }

    override fun updateDob(dob: Long) {
        repo.userData.dob = DatePickerFactory.millisecondToDatePickerString(dob)
    }

    override val dobInMillisecond: Long get() {
        return DatePickerFactory.datePickerStringToMillisecond(repo.userData.dob)
    }

    /**
     * por is stored as an abbreviation and shown as a full name.
     */
    override val province: String get() {
        return provinceModel.getProvinceFullName(repo.userData.por)
    }

    override fun updateProvince(province: String) {
        // Keeps appDataModel.por in step with the stored abbreviation.
        repo.userData.por = provinceModel.getProvinceAbbreviation(province)
        appDataModel.por = repo.userData.por
    }

    override val provinceList: Array<Province> get() {
        return provinceModel.getProvinces()
    }

    override val address: String? get() {
        return repo.getUserAddress()
    }

    override val fullName: String? get() {
        return repo.getUserFullName()
    }

    override val lastName: String? get() {
        return repo.userData.taxpLastName
    }

    override val streetAddress: String? get() {
        return repo.userData.streetAddr
    }

    override val city: String? get() {
        return repo.userData.cityAddr
    }

    override val provinceAddress: String? get() {
        return provinceModel.getProvinceFullName(repo.userData.provinceAddr)
    }

    override val postalCode: String? get() {
        return repo.userData.postalAddr
    }

    override fun updateLastName(newData: String) {
        repo.userData.taxpLastName = newData
    }

    override fun updateStreetAddress(newData: String) {
        repo.userData.streetAddr = newData
    }

    override fun updateCity(newData: String) {
        repo.userData.cityAddr = newData
    }

    override fun updateProvinceAddress(newData: String) {
        // The mailing-address province is stored as an abbreviation and kept apart from por.
        repo.userData.provinceAddr = provinceModel.getProvinceAbbreviation(newData)
    }

    override fun updatePostalCode(newData: String) {
        repo.userData.postalAddr = newData
    }

    override fun validateStreetAddress(input: String?): Boolean {
        // A blank or null address field counts as valid; only non-blank input is checked by the
        // form validator.
        return (input == null || input.isBlank() || Configuration.formValidator.validateStreetAddress(input))
    }

    override fun validateCity(input: String?): Boolean {
        return (input == null || input.isBlank() || Configuration.formValidator.validateCity(input))
    }

    override fun validatePostalCode(input: String?): Boolean {
        return (input == null || input.isBlank() || Configuration.formValidator.validatePostalCode(input))
    }
}
