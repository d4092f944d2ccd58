package com.intuit.spc.authorization.ui.captcha;

/**
 * Defines the context in which the Google Captcha Dialog was launched.
 */

public enum CaptchaCallingContext {
    /**
     * Captcha launched while signing in
     */
    SIGN_IN,
    /**
     * Captcha launched while checking whether the account was migrated
     */
    CHECK_ACCOUNT_MIGRATED,
    /**
     * Captcha launched while checking account availability
     */
    CHECK_ACCOUNT_AVAILABILITY,
    /**
     * Captcha launched while evaluating an authentication factor
     */
    EVALUATE_AUTH,
    /**
     * Captcha launched while retrieving merge candidates
     */
    RETRIEVE_MERGE_CANDIDATES,
    /**
     * Captcha launched while retrieving the web session hydration url
     */
    RETRIEVE_WEB_SESSION_HYDRATION_URL,
    /**
     * Captcha launched while calling fido/auth
     */
    FIDO_AUTH,
    /**
     * Captcha launched while calling fido/registration
     */
    FIDO_REG
}
