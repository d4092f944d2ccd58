/*
 * Callbacks through which a create-password view reports editor actions and password validity, and
 * reads the user id.
 */
package com.intuit.spc.authorization.ui.common.view.createpassword;

public interface CreatePasswordDelegate {

    void handleCreatePasswordEditorAction();

    void onPasswordChanged(boolean isValidPassword);

    boolean isEmailUserId();

    String getUserId();
}
