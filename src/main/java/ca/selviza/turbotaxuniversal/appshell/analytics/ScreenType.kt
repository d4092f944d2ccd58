/*
 * Lists screens as enum constants whose value field holds the lowercase string reported as the
 * screen property in analytics events.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

enum class ScreenType(val value: String) {
    MY_DOCS("my_docs"),
    SMART_DOCS("smart_docs"),
    ONBOARDING_PLU("onboarding_plu"),
    ONBOARDING("onboarding"),
    WELCOME("welcome"),
    DRIVERS_LICENCE("drivers_licence"),
    NAME("name"),
    BIRTHDATE("birthdate"),
    PERSONAL_SUMMARY("personal_summary"),
    LAST_YEAR("last_year"),
    CONFIDENCE("confidence"),
    LIFE_EVENTS("life_events"),
    SKU_SELECTOR("sku_selector"),
    SIGNUP("signup"),
    SIGNIN("signin"),
    WELCOME_SCREEN("welcome_screen"),
    ACCURACY("accuracy"),
    SECURITY("security"),
    RATINGS_ENHANCEMENT("ratings_enhancement"),
    CHECKING_IN("checking_in"),
    FEEDBACK("feedback"),
    RATE_APP("rate_app"),
    /**
     * SegmentNotificationEvent reports this constant and POST_FILING_NOTIFICATIONS as the screen
     * for its two notification kinds.
     */
    PERSONAL_INFO_NOTIFICATIONS("personal_info_notifications"),
    POST_FILING_NOTIFICATIONS("post_filing_notifications"),
    NOTIFICATIONS("notifications")
}
