/*
 * One-method contract for deciding whether a text input is valid.
 */
package com.intuit.spc.authorization.handshake.internal.validators;

public interface TextInputValidator {
    boolean isValid(String text);
}
