/*
 * Wraps an OffsetDateTime and checks the EQ, NEQ, BEFORE and AFTER operators against another
 * Value. compare checks one side for the null and missing sentinels and parses a StringValue
 * argument as ISO offset date-time text. It then uses equals or the instant-based isBefore and
 * isAfter. stringToOffsetDateTime is the shared parser, and valueOf exposes it so StringValue can
 * reinterpret a literal as a date-time.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.DateFormatException;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class OffsetDateTimeValue extends Value {

    public OffsetDateTimeValue(Object value) {
        super(value);
    }

    public OffsetDateTimeValue(Object value, String attributeName) {
        super(value, attributeName);
    }

    /**
     * Accepts text such as "2011-12-03T10:15:30+01:00". Text without an offset fails to parse and
     * becomes DateFormatException with the expected pattern. The result carries no attribute name.
     */
    public static OffsetDateTimeValue stringToOffsetDateTime(String value) {
        DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        OffsetDateTime dateTime;
        try {
            dateTime = OffsetDateTime.parse(value, formatter);
        } catch ( DateTimeParseException exception) {
            throw new DateFormatException(value, "\"yyyy-MM-ddTHH:mm:ss+HH:mm\". Example: \"2011-12-03T10:15:30+01:00\"");
        }
        return new OffsetDateTimeValue(dateTime);
    }

    /**
     * Overrides the base accessor, which always throws, and rewraps a failed cast with the value's
     * text.
     */
    @Override
    public OffsetDateTime asOffsetDateTime() {
        try {
            return (OffsetDateTime)value;
        } catch (ClassCastException exception) {
            throw new ClassCastException("Cannot cast \"" + value.toString() + "\" to OffsetDateTime");
        }
    }

    /**
     * Converts through the argument's own accessor, so an argument that is not date-time based
     * throws ClassCastException. isBefore compares instants: 10:00+01:00 is before 10:00Z.
     */
    public boolean before(Value value) {
        OffsetDateTime oDate = value.asOffsetDateTime();
        return asOffsetDateTime().isBefore(oDate);
    }

    public boolean after(Value value) {
        OffsetDateTime oDate = value.asOffsetDateTime();
        return asOffsetDateTime().isAfter(oDate);
    }

    @Override
    @SuppressWarnings("Duplicates")
    public boolean compare(int operator, Value value) {
        // Only one side is checked: the argument if it is an attribute, otherwise this value.
        if (value.isAttribute) {
            checkForNullAndAttributeMissing(value);
        } else {
            checkForNullAndAttributeMissing(this);
        }
        // Parse failures surface as DateFormatException.
        if (value instanceof StringValue) {
            value = stringToOffsetDateTime((String)value.value);
        }
        // operator codes are token types of SegmentationRuleParser
        if (operator == SegmentationRuleParser.EQ) {
            // equals also compares offsets, so 11:15+01:00 and 10:15Z (the same instant) are
            // neither equal nor before or after each other.
            return asOffsetDateTime().equals(value.asOffsetDateTime());
        } else if (operator == SegmentationRuleParser.NEQ) {
            return !asOffsetDateTime().equals(value.asOffsetDateTime());
        } else if (operator == SegmentationRuleParser.BEFORE) {
            return before(value);
        } else if (operator == SegmentationRuleParser.AFTER) {
            return after(value);
        } else {
            throw new InvalidOperationException("Invalid operation for OffsetDateTime: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(operator));
        }
    }

    @Override
    public Value valueOf(String value) {
        // StringValue.compare calls this for relational and date operators.
        return stringToOffsetDateTime(value);
    }
}
