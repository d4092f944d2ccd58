/*
 * Enumerates four authentication states: none, normal, return user and signed in.
 */
package ca.selviza.turbotaxuniversal.onboarding

enum class AuthState {
    NONE,
    NORMAL,
    RETURN_USER,
    SIGNED_IN
}
