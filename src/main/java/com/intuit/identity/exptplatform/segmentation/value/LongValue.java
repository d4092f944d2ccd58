/*
 * Wraps a Long and checks a rule operator against another Value. compare first rejects the
 * argument if it holds the NULL_VALUE or UNKNOWN sentinel. It then parses a StringValue into a
 * number, rejects any other type that is not a LongValue, and maps the parser's token type to a
 * compareTo test. valueOf reads a literal string as a LongValue, which StringValue.compare uses to
 * reinterpret a literal in this type.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidAttributeTypeException;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;
import com.intuit.identity.exptplatform.segmentation.exception.MissingAttributeException;
import com.intuit.identity.exptplatform.segmentation.exception.NullAttributeValueException;

public class LongValue extends Value {

    /**
     * Leaves attributeName null and isAttribute false; used for literals and for strings parsed
     * during compare.
     */
    public LongValue(Object value) {
        super(value);
    }

    public LongValue(Object value, String attributeName) {
        super(value, attributeName);
    }

    @Override
    @SuppressWarnings("Duplicates")
    public boolean compare(int operator, Value value) {
        // The sentinels are matched by identity, and only the argument is checked here, not this
        // value.
        if (value.value == NULL_VALUE) {
            throw new NullAttributeValueException(value.attributeName);
        } else if (value.value == UNKNOWN) {
            throw new MissingAttributeException(value.attributeName);
        } else if (value instanceof StringValue) {
            try {
                // Text such as "42" becomes 42L, while "4.2" or "abc" throws
                // NumberFormatException, which is rethrown as InvalidAttributeTypeException.
                Long longValue = Long.parseLong((String) value.value);
                value = new LongValue(longValue);
            } catch (NumberFormatException exception) {
                throw new InvalidAttributeTypeException("Invalid type: " + value.value.getClass() + " passed in context for attribute: \"" + value.attributeName + "\". Expecting: " + Integer.class.getName() + ". Offending profile value: " + value.value);
            }
        } else if (!( value instanceof LongValue )) {
            throw new InvalidAttributeTypeException( "Invalid type: " + value.value.getClass() + " passed in context for attribute: \"" + value.attributeName + "\". Expecting: " + Integer.class.getName() +". Offending profile value: " + value.value);
        }

        // By this point the argument holds a Long, either given directly or parsed above.
        Long longValue = (Long) value.value;
        Long longThis  = (Long) this.value;

        // operator codes are token types of SegmentationRuleParser
        switch (operator) {
            // compareTo works numerically, so with this 5L and the argument 7L the result is
            // negative: LT and LTE hold, and GT, GTE and EQ do not.
            case SegmentationRuleParser.EQ   : return longThis.compareTo(longValue) == 0;   // equal
            case SegmentationRuleParser.NEQ   : return longThis.compareTo(longValue) != 0;   // not equal
            case SegmentationRuleParser.GT   : return longThis.compareTo(longValue) > 0;    // greater than
            case SegmentationRuleParser.LT   : return longThis.compareTo(longValue) < 0;    // less than
            case SegmentationRuleParser.GTE   : return longThis.compareTo(longValue) >= 0;   // greater or equal
            case SegmentationRuleParser.LTE   : return longThis.compareTo(longValue) <= 0;   // less or equal
            // Any other token, such as MATCHES, ends here, and getSymbolicName puts the token's
            // name in the message.
            default   :
                throw new InvalidOperationException("Invalid operation for Number: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(operator));
        }
    }

    @Override
    public Value valueOf(String value) {
        // For example, "12" gives 12L, and non-numeric text throws NumberFormatException.
        return new LongValue(Long.valueOf(value));
    }
}
