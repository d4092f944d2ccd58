/*
 * Maps each event constant to the string in value, which MetricsContext.broadcastEvent passes to
 * MetricsEventBroadcaster as the event name. Only value is sent, never the constant's own name.
 * Renaming a constant leaves the reported names unchanged, but editing a string changes what is
 * reported.
 */
package com.intuit.spc.authorization.analytics

/**
 * Constants for SPC SDK Metrics.
 */
public enum class MetricsEventName(public val value: String) {

    // Core Events
    PAGE_VIEW("pageView"),
    /**
     * CLICK and FOCUS_OUT are sent by broadcastTap and broadcastFieldFocusOut under the "dom"
     * category; PAGE_VIEW is sent by broadcastScreenLoaded under "page".
     */
    CLICK("click"),
    FOCUS_OUT("focusout"),

    // API Events
    COLLECT_CONSENT_SUCCESS("collect_consent_success"),
    COLLECT_CONSENT_FAILURE("collect_consent_failure"),
    COLLECT_CONTACT_INFO_SUCCESS("collect_contact_info_success"),
    COLLECT_CONTACT_INFO_FAILURE("collect_contact_info_failure"),
    MFA_SIGN_IN_SUCCESS("mfa_sign_in_success"),
    MFA_SIGN_IN_FAILURE("mfa_sign_in_failure"),
    IDENTITY_PROOFING_PROFILE_VERIFY_FAILURE("identity_proofing_profile_verify_failure"),
    APPLICATION_UNLOCK_PROMPT_PRESENTED("application_unlock_prompt_presented"),

    /**
     * These BIOMETRIC constants send strings built on "fingerprint", so the reported names do not
     * contain "biometric".
     */
    BIOMETRIC_SIGN_IN_INITIATED("fingerprint_sign_in_initiated"),
    BIOMETRIC_SIGN_IN_COMPLETED("fingerprint_sign_in_completed"),
    BIOMETRIC_SIGN_IN_CANCELED("fingerprint_sign_in_canceled"),
    /**
     * This value is sent exactly as written, with spaces and capitals, unlike the lowercase
     * underscore form of its siblings; the same holds for the other spaced failure and error
     * values.
     */
    BIOMETRIC_SIGN_IN_FAILURE("Sign In via Fingerprint Error"),

    SCREEN_LOCK_SIGN_IN_INITIATED("screen_lock_sign_in_initiated"),
    SCREEN_LOCK_SIGN_IN_COMPLETED("screen_lock_sign_in_completed"),
    SCREEN_LOCK_SIGN_IN_CANCELED("screen_lock_sign_in_canceled"),
    SCREEN_LOCK_SIGN_IN_FAILURE("Sign In via Screen Lock Error"),

    BIOMETRIC_CLASSIC_INITIATED("fingerprint_classic_initiated"),
    BIOMETRIC_CLASSIC_COMPLETED("fingerprint_classic_completed"),
    BIOMETRIC_CLASSIC_CANCELED("fingerprint_classic_canceled"),
    BIOMETRIC_CLASSIC_FAILURE("fingerprint_classic_failure"),

    BIOMETRIC_REGISTRATION_INITIATION("fingerprint_registration_initiation"),
    BIOMETRIC_REGISTRATION_ERROR("Fingerprint Registration Error"),
    BIOMETRIC_AUTH_SUGGESTION_EVALUATION("biometric_auth_suggestion_evaluation"),

    // Successful Flow Completion Events
    BIOMETRIC_REGISTRATION_COMPLETED("fingerprint_completed"),
    SCREEN_LOCK_REGISTRATION_COMPLETED("screen_lock_completed"),
    RETRIEVE_WEB_SESSION_HYDRATION_URL_ASYNC_COMPLETED("retrieve_web_session_hydration_url_async_completed"),
    WEB_SESSION_HYDRATION_ASYNC_COMPLETED("hydrate_web_session_async_completed"),
    HYDRATION_RETRIEVE_SESSION_ID_ASYNC_COMPLETED("hydration_retrieve_session_id_async_completed"),
}
