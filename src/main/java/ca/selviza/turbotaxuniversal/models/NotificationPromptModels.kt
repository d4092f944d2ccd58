/*
 * Declares a top-level string constant holding the value Email.
 */
package ca.selviza.turbotaxuniversal.models

const val NotificationByEmail = "Email"
