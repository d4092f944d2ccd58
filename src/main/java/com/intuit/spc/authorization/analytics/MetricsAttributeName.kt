/*
 * Each constant pairs two key strings for one metric attribute: value, usually a dotted event
 * path, and segmentValue, which is either the same string or a separate, often shorter key.
 */
package com.intuit.spc.authorization.analytics

/**
 * The two strings are set independently, so editing one never updates the other.
 */
enum class MetricsAttributeName(val value: String, val segmentValue: String) {
    /**
     * Example of a differing pair: event.event_category in value, event_class in segmentValue.
     */
    EVENT_CATEGORY("event.event_category", "event_class"),
    SCREEN_ID("event.screen_id", "screen"),
    UI_ELEMENT_ID("event.properties.ui_element.id", "object"),
    UI_ELEMENT_VALUE("event.properties.ui_element.value", "object_detail"),
    /**
     * Both strings are the same here, as for many entries below.
     */
    UI_ELEMENT_TEXT("event.properties.ui_element.text", "event.properties.ui_element.text"),
    ERROR_DOMAIN("event.properties.error_domain", "error_type"),
    ERROR_CODE("event.properties.error_code", "error_code"),
    ERROR_DESCRIPTION("event.properties.error_description", "error_description"),
    ERROR_DETAIL("event.properties.error.detail", "error_detail"),
    CONSENT_ID("event.properties.consent_id", "event.properties.consent_id"),
    IDENTIFIER_FIRST("event.properties.identifierFirst", "idfirst"),
    KNOWN_DEVICE("event.properties.knownDevice", "known_device"),
    SELECT_ACCOUNT_NUMBER_OF_ACCOUNTS("event.properties.numAccounts", "idfirst_num_accounts"),
    AUTO_FILLED("event.properties.autoFilled", "autofilled"),
    FIDO("event.properties.fido", "fido"),
    VIEW_LOAD_COUNT("event.properties.view_load_count", "event.properties.view_load_count"),
    TIME_MEASUREMENT("event.properties.duration", "event.properties.duration"),
    NETWORK_TYPE("event.properties.networkType", "event.properties.networkType"),
    APP_WAS_BACKGROUNDED("event.properties.wasBackgrounded", "backgrounded"),
    /**
     * Both keys are the bare word success, with no event prefix.
     */
    RISK_PROFILER_SESSION_ID_RETRIEVAL_STATUS("success", "success"),
    BIOMETRIC_AUTH_SUGGESTION_EVALUATION_RESULT("event.properties.result", "result"),
    BIOMETRIC_AUTH_SUGGESTION_EVALUATION_REASON("event.properties.reason", "reason"),
    BIOMETRIC_AUTH_SUGGESTION_EVALUATION_MODE("event.properties.mode", "mode"),
    /**
     * segmentValue uses a dot, device.passcode_enabled, where value ends in an underscore form.
     */
    BIOMETRIC_AUTH_SUGGESTION_EVALUATION_DEVICE_PASSCODE_ENABLED("event.properties.device_passcode_enabled", "device.passcode_enabled"),
    MIGRATION("event.properties.migration", "migration"),
    PSEUDONYM_ID("event.properties.pseudonym_id", "pseudonym_id"),
    OFFERING_ID("event.offering_id", "offering_id"),
    LIBRARY_VERSION("event.properties.library_version", "event_sender_version"),
    COMPONENT_ARCHITECTURE("event.properties.component_architecture", "event.properties.component_architecture"),
    SERVER_STATUS_CODE("event.server_status_code", "event.server_status_code"),
    EVENT_CAUSE("event.cause", "event.cause"),
    EVENT_AUTH_STATE("event.auth_state", "event.auth_state"),
    /**
     * Both migration version keys have no event prefix in either string.
     */
    MIGRATION_FROM_VERSION("migration_from_version", "migration_from_version"),
    MIGRATION_TO_VERSION("migration_to_version", "migration_to_version"),
    SIGN_IN_WITH_GOOGLE_RESULT("event.sign.in.with.google.result", "event.sign.in.with.google.result"),
    MARKETING_CONSENT_PREFERENCE_SHOWN("event.marketing_consent_preference_shown", "event.marketing_consent_preference_shown"),
    MARKETING_CONSENT_PREFERENCE_COUNTRY("event.marketing_consent_preference_country", "event.marketing_consent_preference_country"),
    MARKETING_CONSENT_GIVEN("event.marketing_consent_given", "event.marketing_consent_given"),
    RSS_FAILURE_CODE("event.properties.risk_profiling_error", "event.properties.risk_profiling_error"),
    /**
     * This and the following sender and action keys are top-level names without a prefix.
     */
    EVENT_SENDER_PURPOSE("event_sender_purpose", "event_sender_purpose"),
    EVENT_SENDER_NAME("event_sender_name", "event_sender_name"),
    /**
     * EVENT_NAME is carried under the key action in both strings.
     */
    EVENT_NAME("action", "action"),
    CAPTCHA_CONTEXT("event.properties.captcha_context", "event.properties.captcha_context"),
    /**
     * SCOPE_AREA uses scope_name for both keys.
     */
    SCOPE_AREA("scope_name", "scope_name")
}
