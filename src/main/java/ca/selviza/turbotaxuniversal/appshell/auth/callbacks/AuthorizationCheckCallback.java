/*
 * Listener that receives either the header map from a valid authorization or the exception from
 * the check.
 */
package ca.selviza.turbotaxuniversal.appshell.auth.callbacks;

import java.util.Map;

public interface AuthorizationCheckCallback {

    void onValidAuthorization(Map<String, String> header);

    void onAuthorizationCheckError(Exception e);
}
