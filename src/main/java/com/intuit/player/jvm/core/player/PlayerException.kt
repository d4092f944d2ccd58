/*
 * Exception carrying only a message, as built from a rejected engine promise.
 */
package com.intuit.player.jvm.core.player

class PlayerException(message: String) : Exception(message)
