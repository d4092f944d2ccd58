/*
 * Declares an exception that always carries a message string.
 */
package com.intuit.spc.authorization.handshake.internal.flightrecorder

class FlightRecorderException(message: String) : Exception(message)
