/*
 * Handles the result of an authorization check: when the state is signed in it saves the returned
 * token map into web session storage, and otherwise it does nothing. The sign-in flow calls super
 * first, so the tokens are saved before its own handling.
 */
package ca.selviza.turbotaxuniversal.startup.task;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.appshell.sessionmanager.WebUtils;

import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.CheckAuthorizationCompletionHandler;

import java.util.Map;

public class BaseCheckAuthorizationCompletionHandler implements CheckAuthorizationCompletionHandler {
    @Override
    public void checkAuthorizationCompleted(final AuthorizationState authorizationState, final Map<String, String> map, final Exception e) {
        if (authorizationState == AuthorizationState.SIGNED_IN)
            WebUtils.setAuthTokens(map, TurboTaxUniversalApp.getInstance().getApplicationContext());
    }
}
