/*
 * Callback receiving the authorization header map, which AuthUtil sends empty when no token was
 * obtained.
 */
package ca.selviza.turbotaxuniversal.appshell.utils.auth

interface ClientAuthResponseListener {
    fun onClientAuthFetched(header: Map<String, String>)
}
