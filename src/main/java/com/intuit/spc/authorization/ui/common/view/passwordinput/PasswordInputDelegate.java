package com.intuit.spc.authorization.ui.common.view.passwordinput;

/**
 * Callbacks from a password input so its owner can react to the Go key and to whether the password is blank.
 */
public interface PasswordInputDelegate {
    boolean shouldHandleGoAction();
    void handleGoAction();
    void passwordDidChange(boolean isEmpty);
}
