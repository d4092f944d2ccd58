/*
 * Launch choice that callers pass to WelcomeActivity under EXTRA_OPTION.
 */
package ca.selviza.turbotaxuniversal.welcome

enum class LaunchOption {
    DEFAULT,
    SIGN_IN,
    SIGN_UP
}
