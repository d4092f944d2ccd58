/*
 * Catalogue of Kochava marketing events, each pairing the event name it sends with an optional
 * principal payload key. Every tracking method builds a name from eventName, sometimes with a
 * fixed suffix, and hands it to KochavaMarketingUtil.sendGenericEvent. Only trackOpen and
 * track(payload) also pass principalKey and a payload value. No state is kept between calls, so
 * the methods can be called in any order.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

/**
 * principalKey names the payload field that trackOpen and track(payload) fill; it stays null for
 * most entries, so those calls pass a null key.
 */
enum class KochavaEvent(val eventName: String, val principalKey: KochavaPayloadKey? = null) {
    NEW_ACCOUNT(eventName = "Account Created"),
    EXISTING_USER_LOGIN(eventName = "And existing auth"),
    RE_LOGIN(eventName = "And relogin"),
    COMPLETE(eventName = "And complete"),

    WELCOME_CAROUSEL_SWIPE(eventName = "WelcomeCarouselSwipe"),

    ONBOARDING_FIRSTNAME(eventName = "FirstName"),
    SUBMIT_ONBOARDING_FIRSTNAME(eventName = "FirstNameNext"),
    ONBOARDING_EMAIL(eventName = "EmailAddress"),
    /**
     * One of seven entries with a principal key, so track(payload) here passes the payload under
     * ALLOWED; the others are SCAN_SUCCESS, TURBI_FEELING, SUBMIT LAST_YEAR_TAX, both customer
     * clicks and MYDOCS_EDIT_FILE_TYPE.
     */
    ONBOARDING_CAMERA_PERMISSION(eventName = "DriversLicenceCameraPermission", principalKey = KochavaPayloadKey.ALLOWED),

    ONBOARDING_DRIVERS_LICENCE(eventName = "DriversLicence"),
    ONBOARDING_DRIVERS_LICENCE_SKIP(eventName = "DriversLicenceSkipPressed"),
    ONBOARDING_DRIVERS_LICENCE_SCAN(eventName = "DriversLicenceScanPressed"),
    ONBOARDING_DRIVERS_LICENCE_HOW_CLICK(eventName = "DriversLicenceHowLinkClicked"),
    ONBOARDING_DRIVERS_LICENCE_HOW_CLOSE(eventName = "DriversLicenceHowLinkClosed"),

    ONBOARDING_SCAN(eventName = "ScanBarcode"),
    ONBOARDING_SCAN_SUCCESS(eventName = "ScanBarcodeSuccess", principalKey = KochavaPayloadKey.PROVINCE),
    ONBOARDING_SCAN_ERROR(eventName = "ScanBarcodeError"),

    ONBAORDING_BIRTHDAY(eventName = "Birthday"),

    ONBAORDING_PROVINCE(eventName = "Province"),

    ONBOARDING_PERSONAL_SUMMARY(eventName = "PersonalSummary"),
    ONBOARDING_PERSONAL_SUMMARY_EDIT(eventName = "PersonalSummaryEdit"),
    ONBOARDING_PERSONAL_SUMMARY_EDIT_SAVE(eventName = "PersonalSummaryEditSaved"),
    ONBOARDING_PERSONAL_SUMMARY_EDIT_CANCEL(eventName = "PersonalSummaryEditCanceled"),
    ONBOARDING_PERSONAL_SUMMARY_SCAN(eventName = "PersonalSummaryScanAgain"),
    ONBOARDING_PERSONAL_SUMMARY_PROVINCE_INFO(eventName = "PersonalSummaryProvinceInfo"),

    ONBOARDING_TURBI_FEELING(eventName = "FeelAboutTaxes", principalKey = KochavaPayloadKey.FEELING),

    ONBOARDING_LAST_YEAR_TAX(eventName = "LastYearTaxes"),
    SUBMIT_ONBOARDING_LAST_YEAR_TAX(eventName = "LastYear", principalKey = KochavaPayloadKey.TAX_METHOD),

    ONBOARDING_FINANCIAL_INFO(eventName = "FinancialInfo"),

    PLU_LOADED(eventName = "PLULoadedGeneral"),
    PLU_LOADED_ONBOARDING(eventName = "PLULoadedOnboarding"),
    PLU_LOADED_RM(eventName = "PLULoadedfromRM"),
    PLU_BACK_OVERVIEW(eventName = "BackPLULineup"),
    PLU_BACK_DETAILS(eventName = "BackPLUExpanded "),
    PLU_SWIPE_DETAIL(eventName = "SkuCardSwiping"),

    /**
     * Both customer-selection events share the ACTION_ORIGIN key, so their payloads use the same
     * field and differ only by event name.
     */
    CLICK_CUSTOMER_NEW(eventName = "NewCustomerSelected", principalKey = KochavaPayloadKey.ACTION_ORIGIN),
    CLICK_CUSTOMER_RETURN(eventName = "ReturningCustomerSelected", principalKey = KochavaPayloadKey.ACTION_ORIGIN),
    CREATE_ACCOUNT(eventName = "CreateAccount"),
    CLICK_CREATE_ACCOUNT(eventName = "CreateAccountSelected"),
    SIGN_IN(eventName = "SignIn"),
    CLICK_SIGN_IN(eventName = "SignInSelected"),

    PAYMENT_CANCEL(eventName = "PaymentCancel"),
    PAYMENT_COMPLETE(eventName = "PaymentComplete"),
    PAYMENT_CONSUMED(eventName = "PaymentConsumed"),

    UX_CHECK_IN_OPEN(eventName = "CheckingInDialogOpen"),
    UX_CHECK_IN_GOOD(eventName = "CheckingInDialogAwesome"),
    UX_CHECK_IN_BAD(eventName = "CheckingInDialogNotGreat"),
    UX_CHECK_IN_DISMISS(eventName = "CheckingInDialogDismiss"),

    UX_FEEDBACK_OPEN(eventName = "FeedbackScreenOpen"),
    UX_FEEDBACK_SKIP(eventName = "FeedbackScreenSkip"),
    UX_FEEDBACK_CLOSE(eventName = "FeedbackScreenClosed"),
    UX_FEEDBACK_SUBMIT(eventName = "FeedbackScreenSubmit"),

    UX_RATE_APP_OPEN(eventName = "RateAppStoreDialogOpen"),
    UX_RATE_APP_YES(eventName = "RateAppStoreDialogYes"),
    UX_RATE_APP_NO(eventName = "RateAppStoreDialogNo"),

    NOTIF_PERMISSION_SHOW(eventName = "PushNotificationsPopUp"),
    NOTIF_PERMISSION_ALLOW(eventName = "PushNotificationsAllowed"),
    NOTIF_PERMISSION_NOT_ALLOW(eventName = "PushNotificationsNotAllowed"),

    MYDOCS_INTRO_SHOW(eventName = "IntroMyDocsPopUp"),
    MYDOCS_INTRO_TRY_NOW(eventName = "IntroMyDocsTryNow"),
    MYDOCS_INTRO_LATER(eventName = "IntroMyDocsMaybeLater"),
    MYDOCS_INTRO_CLOSE(eventName = "IntroMyDocsDismiss"),
    MYDOCS_OPEN(eventName = "OpenMyDocsWidget"),
    MYDOCS_ADD(eventName = "AddDocument"),
    MYDOCS_FEEDBACK_SHOW(eventName = "FeedbackMyDocsPopUp"),
    MYDOCS_FEEDBACK_SUBMIT(eventName = "SubmitFeedbackMyDocs"),
    MYDOCS_EDIT_FILE_TYPE(eventName = "MyDocsDetailsDocType", principalKey = KochavaPayloadKey.DOC_TYPE);

    /**
     * Sends eventName unchanged with no payload, e.g. PAYMENT_COMPLETE sends "PaymentComplete".
     */
    fun track() {
        KochavaMarketingUtil.sendGenericEvent(eventName)
    }

    /**
     * Appends "Opened" and passes principalKey with the optional payload; e.g.
     * ONBOARDING_EMAIL.trackOpen() sends "EmailAddressOpened" with a null key and a null payload.
     */
    fun trackOpen(payload: String? = null) {
        KochavaMarketingUtil.sendGenericEvent("${eventName}Opened", payloadKey = principalKey, payloadValueCandidate = payload)
    }

    /**
     * Appends "BackPressed", e.g. ONBOARDING_FIRSTNAME sends "FirstNameBackPressed"; no payload is
     * passed even for entries that have a principal key.
     */
    fun trackBackPressed() {
        KochavaMarketingUtil.sendGenericEvent("${eventName}BackPressed")
    }

    /**
     * Appends "Continue", e.g. ONBAORDING_PROVINCE sends "ProvinceContinue", again with no
     * payload.
     */
    fun trackContinue() {
        KochavaMarketingUtil.sendGenericEvent("${eventName}Continue")
    }

    /**
     * Overload that sends the plain name with principalKey and a required payload, e.g.
     * ONBOARDING_TURBI_FEELING.track(x) sends "FeelAboutTaxes" with x under FEELING; for an entry
     * without a key the payload is still passed, alongside a null key.
     */
    fun track(payload: String) {
        KochavaMarketingUtil.sendGenericEvent(eventName, payloadKey = principalKey, payloadValueCandidate = payload)
    }
}
