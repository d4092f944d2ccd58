/*
 * Wraps a LocalDateTime operand for equality, inequality, BEFORE and AFTER. stringToLocalDateTime
 * parses ISO local date-time text and reports bad input as DateFormatException. compare sends the
 * operand flagged as an attribute to checkForNullAndAttributeMissing and parses a string argument
 * the same way. It then compares the two values through asLocalDateTime.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.DateFormatException;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

@SuppressWarnings("serial")
public class LocalDateTimeValue extends Value {

	/* Expected date format yyyy-MM-ddTHH:mm:ss */
	public static LocalDateTimeValue stringToLocalDateTime(String s) {
		LocalDateTime dateTime;
		// ISO_LOCAL_DATE_TIME also accepts text without seconds or with fractional seconds, such
		// as "2011-12-03T10:15", but rejects an offset or zone suffix.
		DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
		try {
			dateTime = LocalDateTime.parse(s, formatter);
		} catch (DateTimeParseException dte) {
			throw new DateFormatException(s, "\"yyyy-MM-ddTHH:mm:ss\". Example: \"2011-12-03T10:15:30\"");
		}
		return new LocalDateTimeValue(dateTime);
	}

	public LocalDateTimeValue(Object val) {
		super(val);
	}

	public LocalDateTimeValue(Object value, String attrName) {
		super(value, attrName);
	}

	@Override
	public LocalDateTime asLocalDateTime() {
		try {
			return (LocalDateTime) this.value;
		} catch (ClassCastException ce) {
			// A value of another type is reported with its text in the exception message.
			throw new ClassCastException("Cannot cast \"" + value.toString() + "\" to LocalDateTime");
		}
	}

	public boolean before(Value otherDate) {
		LocalDateTime date2 = otherDate.asLocalDateTime();
		return this.asLocalDateTime().isBefore(date2);
	}

	public boolean after(Value otherDate) {
		LocalDateTime date2 = otherDate.asLocalDateTime();
		return this.asLocalDateTime().isAfter(date2);
	}

	@Override
	public boolean compare(int op, Value v) {
		// In the literal-first form the argument is the flagged attribute; in the attribute-first
		// form the receiver is. In the current-date forms neither is flagged, so the receiver is
		// checked.
		if (v.isAttribute) {
			checkForNullAndAttributeMissing(v);
		} else {
			checkForNullAndAttributeMissing(this);
		}
		if (v instanceof StringValue) {
			// A date-time held as a string in the context is parsed here, and a badly formatted
			// one raises DateFormatException.
			v = LocalDateTimeValue.stringToLocalDateTime((String) v.value);
		}
		// Token types: 16 equality, 17 inequality, 32 before, 31 after
		if (op == SegmentationRuleParser.EQ) {
			return this.asLocalDateTime().equals(v.asLocalDateTime());
		} else if (op == SegmentationRuleParser.NEQ) {
			return !this.asLocalDateTime().equals(v.asLocalDateTime());
		} else if (op == SegmentationRuleParser.BEFORE) {
			// BEFORE and AFTER are strict, so two equal date-times give false for both.
			return this.before(v);
		} else if (op == SegmentationRuleParser.AFTER) {
			return this.after(v);
		} else {
			throw new InvalidOperationException(
					"Invalid operation for LocalDateTime: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(op));
		}
	}

	@Override
	public Value valueOf(String value) {
		return LocalDateTimeValue.stringToLocalDateTime(value);
	}
}
