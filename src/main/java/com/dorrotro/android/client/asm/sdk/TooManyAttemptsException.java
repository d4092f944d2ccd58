/*
 * Checked exception that carries only a message string.
 */
package com.dorrotro.android.client.asm.sdk;

public class TooManyAttemptsException extends Exception {
    public TooManyAttemptsException(String message) { super(message); }
}
