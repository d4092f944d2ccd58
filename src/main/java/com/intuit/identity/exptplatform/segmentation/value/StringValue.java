package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a String; equality and regex operators act on it directly, and relational ones are passed
 * to the other value's type.
 */
public class StringValue extends Value {

    public StringValue(Object value) {
        super(value);
    }

    public StringValue(Object value, String attributeName) {
        super(value, attributeName);
    }

    /**
     * A non-StringValue argument is compared case-sensitively through its string form, whatever
     * ignoreCase says.
     */
    public boolean equals(Object anObject, boolean ignoreCase) {
        Value value = (Value) anObject;

        if (anObject instanceof StringValue) {
            if (ignoreCase) {
                return ((String) this.value).equalsIgnoreCase(((StringValue) anObject).asString());
            } else {
                return ((String) this.value).equals(((StringValue) anObject).asString());
            }
        }
        return ((String) this.value).equals(value.asString());
    }

    @Override
    @SuppressWarnings("Duplicates")
    public boolean compare(int operator, Value value) {
        // relational and date operators: interpret this literal in the other value's type
        if (
             (operator == 18)    ||
             (operator == 20)    ||
             (operator == 19)    ||
             (operator == 21)    ||
             (operator == 32)    ||
             (operator == 31)
        ) {
            // The literal is re-parsed as the other side's type, so a date or number attribute
            // decides the meaning; a StringValue there throws.
            return value.valueOf((String) this.value).compare(operator, value);
        }
        checkForNullAndAttributeMissing(value);
        if (operator == 16) {
            // Plain equality ignores case; operator 23 is the case-sensitive form.
            return equals(value, true);
        } else if (operator == 23) {
            return equals(value,false);
        } else if (operator == 17) {
            // Not-equal is case-sensitive, so "A" != "a" holds even though "A" == "a" does too.
            return !equals(value,false);
        } else if (operator == 24) {
            // This value is the regex and must match the other value's whole string, not a part of
            // it.
            Pattern pattern = Pattern.compile(asString());
            Matcher matcher = pattern.matcher(value.asString());
            return matcher.matches();
        } else if (operator == 25) {
            Pattern pattern = Pattern.compile(asString());
            Matcher matcher = pattern.matcher(value.asString());
            return !matcher.matches();
        } else {
            throw new InvalidOperationException("Invalid operation for String: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(operator));
        }
    }

    @Override
    public Value valueOf(String value) {
        // A string has no target type to convert into, so this always throws.
        throw new InvalidOperationException("TypeConversion from String profile attribute is not possible. value of profile attribute : ("+value+"). Literal value that impedes type interpretation of profile attribute is: " + this.value);
    }
}
