/*
 * Pairs an integer title id with an event name string, compared by value.
 */
package ca.selviza.turbotaxuniversal.models

data class NotificationGroup(val titleId: Int,
                             val eventName: String)
