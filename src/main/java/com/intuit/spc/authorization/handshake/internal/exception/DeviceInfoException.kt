/*
 * Declares an exception with no message or cause; extending Exception makes Java callers treat it
 * as checked.
 */
package com.intuit.spc.authorization.handshake.internal.exception

class DeviceInfoException : Exception()
