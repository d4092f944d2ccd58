/*
 * Listener for sign-in and sign-up requests, successes and cancellations, plus network and
 * user-data errors.
 */
package ca.selviza.turbotaxuniversal.appshell.auth.callbacks;

public interface AuthorizationActionCallback {

    void onSignInRequested();

    void onSignUpRequested();

    void onSignInSuccess();

    void onSignUpSuccess();

    void onSignInCancel();

    void onSignUpCanceled();

    void onNetworkError();

    void onUserDataError();
}
