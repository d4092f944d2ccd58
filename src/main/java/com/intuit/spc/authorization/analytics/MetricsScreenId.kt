/*
 * Lists screen identifiers, each paired with a readable label in value that uses spaces and mixed
 * case, unlike the snake_case event names.
 */
package com.intuit.spc.authorization.analytics

/**
 * Constants for SPC SDK screen id metrics param.
 */
public enum class MetricsScreenId(public val value: String) {
    SIGN_IN("Sign In"),
    SIGN_UP("Sign Up"),
    COLLECT_CONSENT("Collect Consent"),
    SELECT_ACCOUNT("Select Account"),
    INPUT_PASSWORD("Input Password"),
    CREATE_PASSWORD("Create Password"),
    PASSWORD_UPDATE("Password Update"),
    PHONE_PROOFING("Phone Proofing"),
    IDENTITY_PROOFING_PROFILE("Identity Proofing Profile"),
    SECURITY_CHALLENGE("Security Challenge"),
    ADD_PHONE("Add Phone"),
    /**
     * The label says "and/or", so it differs from what the constant name suggests.
     */
    ADD_EMAIL_OR_PHONE("Add Email and/or Phone"),
    UPDATE_USER_ID("Update user ID"),
    APPLICATION_UNLOCK("Application Unlock"),
    APPLICATION_LOCK_SETTINGS("Application Lock Settings"),
    SUGGEST_BIOMETRIC("Suggest Fingerprint"),
    ADD_EMAIL("Add Email")

}
