/*
 * Wraps a String and checks equality and regex operators against another Value. For relational and
 * date operators, compare hands the literal to the other value's valueOf, so the comparison runs
 * in that value's type. Equality can ignore case or not, and the regex operators treat this text
 * as the pattern and the argument's text as the input. valueOf always throws, so string-to-string
 * ordering is not supported.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValue extends Value {

    public StringValue(Object value) {
        super(value);
    }

    public StringValue(Object value, String attributeName) {
        super(value, attributeName);
    }

    /**
     * The cast runs first, so a non-Value argument throws ClassCastException. For another
     * StringValue, text is compared with or without case. Any other type is compared through its
     * String.valueOf text, so "5" equals a LongValue holding 5L.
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
        // The ignoreCase flag has no effect on this path.
        return ((String) this.value).equals(value.asString());
    }

    @Override
    @SuppressWarnings("Duplicates")
    public boolean compare(int operator, Value value) {
        // relational and date operators: interpret this literal in the other value's type
        if (
             (operator == SegmentationRuleParser.GT)    ||
             (operator == SegmentationRuleParser.GTE)    ||
             (operator == SegmentationRuleParser.LT)    ||
             (operator == SegmentationRuleParser.LTE)    ||
             (operator == SegmentationRuleParser.BEFORE)    ||
             (operator == SegmentationRuleParser.AFTER)
        ) {
            // This path skips the sentinel check. For example, "10" against a LongValue becomes
            // 10L, and that LongValue's compare then runs with the same operator and the original
            // argument.
            return value.valueOf((String) this.value).compare(operator, value);
        }
        // Only the argument is checked; this side is used as is.
        checkForNullAndAttributeMissing(value);
        if (operator == SegmentationRuleParser.EQ) {
            return equals(value, true);
        } else if (operator == SegmentationRuleParser.CS_EQ) {
            return equals(value,false);
        } else if (operator == SegmentationRuleParser.NEQ) {
            // Not-equal is the negation of plain equality, so it ignores case too.
            return !equals(value,true);
        } else if (operator == SegmentationRuleParser.MATCHES) {
            // matches() needs the whole input to match: "a.c" matches "abc" but not "abcd". The
            // pattern is compiled on every call, and invalid regex syntax throws
            // PatternSyntaxException.
            Pattern pattern = Pattern.compile(asString());
            Matcher matcher = pattern.matcher(value.asString());
            return matcher.matches();
        } else if (operator == SegmentationRuleParser.NOT_MATCHES) {
            Pattern pattern = Pattern.compile(asString());
            Matcher matcher = pattern.matcher(value.asString());
            return !matcher.matches();
        } else {
            throw new InvalidOperationException("Invalid operation for String: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(operator));
        }
    }

    @Override
    public Value valueOf(String value) {
        // Always throws, so a relational or date operator with a StringValue on the other side
        // ends in InvalidOperationException.
        throw new InvalidOperationException("TypeConversion from String profile attribute is not possible. value of profile attribute : ("+value+"). Literal value that impedes type interpretation of profile attribute is: " + this.value);
    }
}
