/*
 * Shared Kochava payload strings: the true and false flag values and the two account-action origin
 * labels.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

const val KochavaPayloadValueDefault_TRUE: String = "1"
const val KochavaPayloadValueDefault_FALSE: String = "0"

const val KochavaAccountActionOrigin_WIDGET: String = "IusWidget"
const val KochavaAccountActionOrigin_WELCOME: String = "WelcomeScreen"
