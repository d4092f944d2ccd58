/*
 * Defines a fixed catalogue of analytics events, each entry bundling a UI object detail string
 * with scope area, action, object, UI action, UI object and an optional screen classification. A
 * caller picks an entry and calls one of its track methods. Each track method hands the entry
 * itself, plus an optional map of extra properties, to the analytics delegate obtained from
 * KoinHelper. toMap flattens an entry into a property map keyed by SegmentProperties constants,
 * using each classification's value and an empty string when no screen is set. Entries hold only
 * their constant constructor arguments, so no state is shared or changed between calls.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

import ca.selviza.turbotaxuniversal.di.KoinHelper
import java.util.Locale

/**
 * Each entry supplies its values by position in the order declared here: detail, scope area,
 * action, object, UI action, UI object, then screen. actionType and uiActionType share the
 * ActionType type, and objectType and uiObjectType share ObjectType, so swapping a pair still
 * compiles but sends the values under the wrong properties. When adding an entry, check each value
 * against its position. screenType may be omitted, and toMap then reports an empty screen.
 */
enum class SegmentEvent(
    val uiObjectDetail: String,
    val scopeAreaType: ScreenType,
    val actionType: ActionType,
    val objectType: ObjectType,
    val uiActionType: ActionType,
    val uiObjectType: ObjectType,
    // Optional screen type
    val screenType: ScreenType? = null
) {

    // Smart Docs Events
    MYDOCS_INTRO_SHOW(
        "IntroMyDocsPopUp", ScreenType.MY_DOCS, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.MY_DOCS
    ),

    MYDOCS_INTRO_TRY_NOW(
        "IntroMyDocsTryNow", ScreenType.MY_DOCS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.MY_DOCS
    ),

    MYDOCS_INTRO_LATER(
        "IntroMyDocsMaybeLater", ScreenType.MY_DOCS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.MY_DOCS
    ),

    MYDOCS_INTRO_CLOSE(
        "IntroMyDocsDismiss", ScreenType.MY_DOCS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.MY_DOCS
    ),

    MYDOCS_OPEN(
        "OpenMyDocsWidget", ScreenType.MY_DOCS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.LINK, ScreenType.MY_DOCS
    ),

    /**
     * Unlike the other MyDocs entries above, this one reports the SMART_DOCS screen under the
     * MY_DOCS scope area, and classifies the event as a started task rather than engaged content.
     */
    MYDOCS_ADD(
        "AddDocument", ScreenType.MY_DOCS, ActionType.STARTED, ObjectType.TASK,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SMART_DOCS
    ),

    //PLU Events
    PLU_LOADED_GENERAL(
        "PLULoadedGeneral",
        ScreenType.ONBOARDING_PLU,
        ActionType.VIEWED,
        ObjectType.CONTENT,
        ActionType.VIEWED,
        ObjectType.SCREEN,
        ScreenType.ONBOARDING_PLU
    ),

    /**
     * Differs from PLU_LOADED_GENERAL only in its detail string and in reporting UPLOAD rather
     * than VIEWED as the UI action.
     */
    PLU_LOADED_ONBOARDING(
        "PLULoadedOnboarding",
        ScreenType.ONBOARDING_PLU,
        ActionType.VIEWED,
        ObjectType.CONTENT,
        ActionType.UPLOAD,
        ObjectType.SCREEN,
        ScreenType.ONBOARDING_PLU
    ),

    /**
     * This entry and the SKU and back entries below it share scope, screen and
     * ENGAGED/CONTENT/CLICKED/BUTTON classifications, except SKU_CARD_SWIPING. Within that shared
     * set, only the detail string tells the events apart in the sent properties.
     */
    PLU_LOADED_FROM_RM(
        "PLULoadedfromRM",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.ONBOARDING_PLU
    ),

    SKU_RECC_EXPANDED_PLU(
        "SKUReccExpandedPLU",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.ONBOARDING_PLU
    ),

    SKU_EXPANDAD_PLU(
        "SKUExpandedPLU",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.ONBOARDING_PLU
    ),

    SKU_START_PLU(
        "SKUStartPLU",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.ONBOARDING_PLU
    ),

    SKU_RECOMMENDED_START(
        "SKURecommendedStart",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.ONBOARDING_PLU
    ),

    /**
     * The only entry in the PLU group whose UI action is SWIPED, reported against the SCREEN
     * object rather than a button.
     */
    SKU_CARD_SWIPING(
        "SkuCardSwiping",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.SWIPED,
        ObjectType.SCREEN,
        ScreenType.ONBOARDING_PLU
    ),

    BACK_PLU_LINEUP(
        "BackPLULineup",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.ONBOARDING_PLU
    ),

    BACK_PLU_EXPANDED(
        "BackPLUExpanded",
        ScreenType.ONBOARDING_PLU,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.ONBOARDING_PLU
    ),

    /**
     * From here the onboarding entries use ONBOARDING as the scope area and name the step's own
     * screen in screenType. The two screen-typed properties therefore carry different values for
     * the same event.
     */
    APP_OPENED(
        "AppOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.WELCOME
    ),
    RETURNING_CUSTOMER_SELECTED(
        "ReturningCustomerSelected", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.WELCOME
    ),
    NEW_CUSTOMER_SELECTED(
        "NewCustomerSelected", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.WELCOME
    ),
    /**
     * This entry reports the WELCOME screen, whereas the licence and scan entries that follow
     * report DRIVERS_LICENCE.
     */
    DRIVERS_LICENCE_OPENED(
        "DriversLicenceOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.WELCOME
    ),
    DRIVERS_LICENCE_HOW_LINK_CLICKED(
        "DriversLicenceHowLinkClicked", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.DRIVERS_LICENCE
    ),
    DRIVERS_LICENCE_HOW_LINK_CLOSED(
        "DriversLicenceHowLinkClosed", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON,ScreenType.DRIVERS_LICENCE
    ),
    DRIVERS_LICENCE_SKIP_PRESSED(
        "DriversLicenceSkipPressed", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON,ScreenType.DRIVERS_LICENCE
    ),
    DRIVERS_LICENCE_SCAN_PRESSED(
        "DriversLicenceScanPressed", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON,ScreenType.DRIVERS_LICENCE
    ),
    DRIVERS_LICENCE_BACK_PRESSED(
        "DriversLicenceBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON,ScreenType.DRIVERS_LICENCE
    ),
    /**
     * Recorded as a SELECT on an ICON, unlike the neighbouring licence entries, which are CLICKED
     * on a BUTTON.
     */
    DRIVERS_LICENCE_CAMERA_PERMISSION(
        "DriversLicenceCameraPermission", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.SELECT, ObjectType.ICON,ScreenType.DRIVERS_LICENCE
    ),
    SCAN_BARCODE_OPENED(
        "ScanBarcodeOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN,ScreenType.DRIVERS_LICENCE
    ),
    /**
     * The scan entries switch to the TASK object and tell back, success and error apart by
     * actionType: STARTED, COMPLETED and FAILED respectively.
     */
    SCAN_BARCODE_BACK_PRESSED(
        "ScanBarcodeBackPressed", ScreenType.ONBOARDING, ActionType.STARTED, ObjectType.TASK,
        ActionType.SELECT, ObjectType.BUTTON,ScreenType.DRIVERS_LICENCE
    ),
    SCAN_BARCODE_SUCCESS(
        "ScanBarcodeSuccess", ScreenType.ONBOARDING, ActionType.COMPLETED, ObjectType.TASK,
        ActionType.UPLOAD, ObjectType.SCREEN,ScreenType.DRIVERS_LICENCE
    ),
    SCAN_BARCODE_ERROR(
        "ScanBarcodeError", ScreenType.ONBOARDING, ActionType.FAILED, ObjectType.TASK,
        ActionType.VIEWED, ObjectType.SCREEN,ScreenType.DRIVERS_LICENCE
    ),

    FIRST_NAME_OPENED(
        "FirstNameOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.NAME
    ),
    FIRST_NAME_NEXT(
        "FirstNameNext", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.NAME
    ),
    FIRST_NAME_BACK_PRESSED(
        "FirstNameBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.NAME
    ),

    BIRTHDAY_OPENED(
        "BirthdayOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.BIRTHDATE
    ),
    BIRTHDAY_CONTINUE(
        "BirthdayContinue", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.BIRTHDATE
    ),
    BIRTHDAY_BACK_PRESSED(
        "BirthdayBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.BIRTHDATE
    ),

    PROVINCE_OPENED(
        "ProvinceOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.BIRTHDATE
    ),
    PROVINCE_CONTINUE(
        "ProvinceContinue", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.BIRTHDATE
    ),
    PROVINCE_BACK_PRESSED(
        "ProvinceBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.BIRTHDATE
    ),

    PERSONAL_SUMMARY_OPENED(
        "PersonalSummaryOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.PERSONAL_SUMMARY
    ),
    PERSONAL_SUMMARY_BACK_PRESSED(
        "PersonalSummaryBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.PERSONAL_SUMMARY
    ),
    PERSONAL_SUMMARY_EDIT(
        "PersonalSummaryEdit", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.LINK, ScreenType.PERSONAL_SUMMARY
    ),
    PERSONAL_SUMMARY_PROVINCE_INFO(
        "PersonalSummaryProvinceInfo", ScreenType.ONBOARDING, ActionType.VIEWED,
        ObjectType.CONTENT, ActionType.VIEWED, ObjectType.SCREEN, ScreenType.PERSONAL_SUMMARY
    ),
    PERSONAL_SUMMARY_EDIT_SAVED(
        "PersonalSummaryEditSaved", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.PERSONAL_SUMMARY
    ),
    PERSONAL_SUMMARY_EDIT_CANCELED(
        "PersonalSummaryEditCanceled", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.PERSONAL_SUMMARY
    ),
    PERSONAL_SUMMARY_CONTINUE(
        "PersonalSummaryContinue", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.PERSONAL_SUMMARY
    ),
    PERSONAL_SUMMARY_SCAN_AGAIN(
        "PersonalSummaryScanAgain", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.PERSONAL_SUMMARY
    ),
    /**
     * Although named as an opened event, this entry is classified as a CLICKED BUTTON under
     * ENGAGED, as are PRODUCT_LINEUP_OPENED, CREATE_ACCOUNT_OPENED and SIGN_IN_OPENED. A filter on
     * VIEWED alone therefore misses these four.
     */
    LAST_YEAR_TAXES_OPENED(
        "LastYearTaxesOpened", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.LAST_YEAR
    ),
    LAST_YEAR_TAXES_CONTINUE(
        "LastYearTaxesContinue", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.LAST_YEAR
    ),
    LAST_YEAR_TAXES_BACK_PRESSED(
        "LastYearTaxesBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.LAST_YEAR
    ),
    FEEL_ABOUT_TAXES_OPENED(
        "FeelAboutTaxesOpened", ScreenType.ONBOARDING, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN, ScreenType.CONFIDENCE
    ),
    FEEL_ABOUT_TAXES_NEXT(
        "FeelAboutTaxesNext", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.CONFIDENCE
    ),
    FEEL_ABOUT_TAXES_BACK_PRESSED(
        "FeelAboutTaxesBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED,
        ObjectType.CONTENT, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.CONFIDENCE
    ),

    FINANCIAL_INFO_OPENED(
        "FinancialInfoOpened",
        ScreenType.ONBOARDING,
        ActionType.VIEWED,
        ObjectType.CONTENT,
        ActionType.VIEWED,
        ObjectType.SCREEN,
        ScreenType.LIFE_EVENTS
    ),

    FINANCIAL_INFO_BACK_PRESSED(
        "FinancialInfoBackPressed",
        ScreenType.ONBOARDING,
        ActionType.ENGAGED,
        ObjectType.CONTENT,
        ActionType.CLICKED,
        ObjectType.BUTTON,
        ScreenType.LIFE_EVENTS
    ),

    /**
     * Same classifications and screen as FINANCIAL_INFO_OPENED; only the detail string separates
     * the two events.
     */
    FINANCIAL_INFO(
        "FinancialInfo",
        ScreenType.ONBOARDING,
        ActionType.VIEWED,
        ObjectType.CONTENT,
        ActionType.VIEWED,
        ObjectType.SCREEN,
        ScreenType.LIFE_EVENTS
    ),

    PRODUCT_LINEUP_OPENED(
        "ProductLineupOpened", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SKU_SELECTOR
    ),
    PRODUCT_LINEUP_BACK_PRESSED(
        "ProductLineupBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SKU_SELECTOR
    ),
    PRODUCT_CARD_EXPANDED(
        "ProductCardExpanded", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SKU_SELECTOR
    ),
    PRODUCT_MORE_INFO_SELECTED(
        "ProductMoreInfoSelected", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SKU_SELECTOR
    ),

    CREATE_ACCOUNT_OPENED(
        "CreateAccountOpened", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SKU_SELECTOR
    ),
    CREATE_ACCOUNT_SELECTED(
        "CreateAccountSelected", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SIGNUP
    ),

    SIGN_IN_OPENED(
        "SignInOpened", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON, ScreenType.SIGNUP
    ),
    /**
     * The sign-in selection and back entries use SELECT as the UI action rather than the CLICKED
     * used by most button entries in this group.
     */
    SIGN_IN_SELECTED(
        "SignInSelected", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.SELECT, ObjectType.BUTTON, ScreenType.SIGNIN
    ),
    SIGN_IN_BACK_PRESSED(
        "SignInBackPressed", ScreenType.ONBOARDING, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.SELECT, ObjectType.BUTTON, ScreenType.SIGNIN
    ),
    /**
     * The WELCOME_SCREEN entries pass no screenType, so toMap sends an empty screen. Their details
     * are short generic words, so the WELCOME_SCREEN scope area is what ties them to this screen
     * in the sent properties.
     */
    WELCOME_OPEN(
        "Open", ScreenType.WELCOME_SCREEN, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN
    ),
    WELCOME_NEW(
        "New", ScreenType.WELCOME_SCREEN, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON
    ),
    WELCOME_RETURNING(
        "Returning", ScreenType.WELCOME_SCREEN, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON
    ),
    WELCOME_CONTINUE(
        "Continue", ScreenType.WELCOME_SCREEN, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON
    ),

    /**
     * The dismiss and both answer entries that follow are all COMPLETED tasks selected on an ICON,
     * so the detail is the only field that tells the user's choice apart.
     */
    CHECKING_IN_DIALOG_OPEN(
        "CheckingInDialogOpen", ScreenType.RATINGS_ENHANCEMENT, ActionType.VIEWED,
        ObjectType.CONTENT, ActionType.VIEWED, ObjectType.SCREEN, ScreenType.CHECKING_IN
    ),
    CHECKING_IN_DIALOG_DISMISS(
        "CheckingInDialogDismiss", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.SELECT, ObjectType.ICON,ScreenType.CHECKING_IN
    ),
    CHECKING_IN_DIALOG_AWESOME(
        "CheckingInDialogAwesome", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.SELECT, ObjectType.ICON, ScreenType.CHECKING_IN
    ),
    CHECKING_IN_DIALOG_NOT_GREAT(
        "CheckingInDialogNotGreat", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.SELECT, ObjectType.ICON, ScreenType.CHECKING_IN
    ),

    /**
     * Skip, close and submit below all share COMPLETED/TASK/CLICKED/BUTTON, leaving the detail
     * string as the only difference between them.
     */
    FEEDBACK_SCREEN_OPEN(
        "FeedbackScreenOpen", ScreenType.RATINGS_ENHANCEMENT, ActionType.VIEWED,
        ObjectType.CONTENT, ActionType.VIEWED, ObjectType.SCREEN, ScreenType.FEEDBACK
    ),
    FEEDBACK_SCREEN_SKIP(
        "FeedbackScreenSkip", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.FEEDBACK
    ),
    FEEDBACK_SCREEN_CLOSED(
        "FeedbackScreenClosed", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.FEEDBACK
    ),
    FEEDBACK_SCREEN_SUBMIT(
        "FeedbackScreenSubmit", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.CLICKED, ObjectType.BUTTON, ScreenType.FEEDBACK
    ),

    /**
     * The yes and no answers share every classification with each other, so the detail string
     * alone records which one the user picked.
     */
    RATE_APP_STORE_DIALOG_OPEN(
        "RateAppStoreDialogOpen", ScreenType.RATINGS_ENHANCEMENT, ActionType.VIEWED,
        ObjectType.CONTENT, ActionType.VIEWED, ObjectType.SCREEN, ScreenType.RATE_APP
    ),
    RATE_APP_STORE_DIALOG_YES(
        "RateAppStoreDialogYes", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.SELECT, ObjectType.ICON, ScreenType.RATE_APP
    ),
    RATE_APP_STORE_DIALOG_NO(
        "RateAppStoreDialogNo", ScreenType.RATINGS_ENHANCEMENT, ActionType.COMPLETED,
        ObjectType.TASK, ActionType.SELECT, ObjectType.ICON, ScreenType.RATE_APP
    ),
    /**
     * The notification entries carry %s placeholders in their detail and have no screenType.
     * Neither toMap nor any track method here formats the string. toMap and track() keep the
     * placeholder exactly as written.
     */
    CUSTOMIZED_NOTIF_APPEAR(
        "%sCustomizedNotifAppear", ScreenType.NOTIFICATIONS, ActionType.VIEWED, ObjectType.CONTENT,
        ActionType.VIEWED, ObjectType.SCREEN
    ),
    EXIT_NOTIF(
        "Exit%sNotif", ScreenType.NOTIFICATIONS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON
    ),
    /**
     * This detail holds two %s placeholders, unlike the single placeholder in the other
     * notification entries.
     */
    SELECT_NOTIF(
        "Select%s%s", ScreenType.NOTIFICATIONS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON
    ),
    SAVED_NOTIF(
        "Saved%sNotif", ScreenType.NOTIFICATIONS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON
    ),
    LATER_NOTIF(
        "Later%sNotif", ScreenType.NOTIFICATIONS, ActionType.ENGAGED, ObjectType.CONTENT,
        ActionType.CLICKED, ObjectType.BUTTON
    );

    /**
     * Builds a new HashMap on every call, so a caller may mutate the result without affecting
     * later calls. Each key comes from SegmentProperties, and the four enum classifications and
     * both screens are sent as their value, not their constant name. For example, WELCOME_OPEN
     * yields the WELCOME_SCREEN value as scope area, VIEWED as action and UI action, CONTENT as
     * object, SCREEN as UI object, "Open" as detail and "" as screen, because its screenType is
     * null.
     */
    fun toMap(): HashMap<String, Any> = hashMapOf(
        SegmentProperties.PROP_SCOPE_AREA to scopeAreaType.value,
        SegmentProperties.PROP_ACTION to actionType.value,
        SegmentProperties.PROP_OBJECT to objectType.value,
        SegmentProperties.PROP_UI_ACTION to uiActionType.value,
        SegmentProperties.PROP_UI_OBJECT to uiObjectType.value,
        SegmentProperties.PROP_UI_OBJECT_DETAIL to uiObjectDetail,
        SegmentProperties.PROP_SCREEN to (screenType?.value ?: "")
    )

    /**
     * Hands only the entry to the delegate, with no extra property map, so nothing beyond the
     * entry's own fields is supplied from here.
     */
    fun track() {
        KoinHelper.analyticsDelegate.trackSegmentEvent(this)
    }

    /**
     * Supplies two properties, keyed like the matching toMap entries, alongside the entry. The
     * detail becomes the prefix followed by the stored detail, and the screen becomes the prefix
     * lowercased using the device's default locale. For example, WELCOME_OPEN.track("Refund")
     * passes detail "RefundOpen" and screen "refund". The prefix is prepended rather than
     * substituted, so on a notification entry such as EXIT_NOTIF the %s stays inside the detail.
     * An empty prefix leaves the detail unchanged and gives an empty screen.
     */
    fun track(prefix: String) {
        // Lowercasing follows the default locale, so the same prefix can lowercase differently on
        // devices set to locales with special casing rules, such as Turkish for the letter I.
        KoinHelper.analyticsDelegate.trackSegmentEvent(
            this,
            mapOf(
                SegmentProperties.PROP_UI_OBJECT_DETAIL to prefix + uiObjectDetail,
                SegmentProperties.PROP_SCREEN to (prefix.lowercase(Locale.getDefault()))
            )
        )
    }

    /**
     * Forwards the caller's map unchanged together with the entry. Unlike track(prefix), this
     * method fills in no keys and reads none of the entry's fields, so the caller decides which
     * SegmentProperties keys to supply, if any. An empty map passes no extra properties.
     */
    fun trackWithData(customData: Map<String, String>) {
        KoinHelper.analyticsDelegate.trackSegmentEvent(this, customData)
    }
}
