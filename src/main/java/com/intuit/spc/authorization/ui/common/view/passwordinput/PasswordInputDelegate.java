package com.intuit.spc.authorization.ui.common.view.passwordinput;

/**
 * Callbacks from a password input so its owner can react to the Go key and to changes in validity.
 */
public interface PasswordInputDelegate {
    boolean shouldHandleGoAction();
    void handleGoAction();
    void passwordDidChange(boolean passwordInputValid);
}
