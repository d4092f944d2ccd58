/*
 * Holds the configuration retry cap and the device id user-data key.
 */
package ca.selviza.turbotaxuniversal.startup

internal const val CAAS_RETRY_LIMIT = 3
internal const val DEVICE_ID = "DEVICE_ID"
