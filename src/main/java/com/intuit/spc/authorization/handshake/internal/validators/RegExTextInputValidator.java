/*
 * Text validator that checks for null, then the length bounds, then a full-string regex match.
 */
package com.intuit.spc.authorization.handshake.internal.validators;

import java.util.regex.Pattern;

/**
 * Valid when the text is between the given lengths (inclusive) and wholly matches the pattern.
 */
public class RegExTextInputValidator implements TextInputValidator {
    private final int minLength;
    private final int maxLength;
    private final Pattern pattern;

    public RegExTextInputValidator(int minLength, int maxLength, String regex, int flags) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.pattern = Pattern.compile(regex, flags);
    }

    /**
     * With minLength 3 and maxLength 5, both "ab" and "abcdef" fail on length, so the pattern only
     * runs on texts of 3 to 5 characters. matches needs the whole text to fit the pattern, not
     * just a substring.
     */
    @Override
    public boolean isValid(String text) {
        return text != null
                && text.length() >= minLength
                && text.length() <= maxLength
                && pattern.matcher(text).matches();
    }
}
