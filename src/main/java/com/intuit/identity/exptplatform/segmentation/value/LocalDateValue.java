/*
 * Wraps a LocalDate operand for equality, inequality, BEFORE and AFTER, in the same way as the
 * date-time type. stringToLocalDate parses ISO date text and reports failures as
 * DateFormatException. compare checks the flagged operand, parses a string argument, and compares
 * the underlying LocalDate values.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.DateFormatException;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

@SuppressWarnings("serial")
public class LocalDateValue extends Value {

	/* Expected date format yyyy-MM-dd */
	public static LocalDateValue stringToLocalDate(String s) {
		LocalDate date;
		try {
			// LocalDate.parse needs a four-digit year and a two-digit month and day, so "2011-1-3"
			// fails while "2011-01-03" parses.
			date = LocalDate.parse(s);
		} catch (DateTimeParseException dte) {
			throw new DateFormatException(s, "\"yyyy-MM-dd\". Example: \"2011-12-03\"");
		}
		return new LocalDateValue(date);
	}

	public LocalDateValue(Object val) {
		super(val);
	}

	public LocalDateValue(Object value, String attrName) {
		super(value, attrName);
	}

	@Override
	public LocalDate asLocalDate() {
		try {
			return (LocalDate) this.value;
		} catch (ClassCastException ce) {
			throw new ClassCastException("Cannot cast \"" + value.toString() + "\" to LocalDate");
		}
	}

	public boolean before(Value otherDate) {
		LocalDate date2 = otherDate.asLocalDate();
		return this.asLocalDate().isBefore(date2);
	}

	public boolean after(Value otherDate) {
		LocalDate date2 = otherDate.asLocalDate();
		return this.asLocalDate().isAfter(date2);
	}

	@Override
	public boolean compare(int op, Value v) {
		// Checking the flagged operand means the attribute reaches checkForNullAndAttributeMissing
		// whichever side of the date literal it was written on.
		if (v.isAttribute) {
			checkForNullAndAttributeMissing(v);
		} else {
			checkForNullAndAttributeMissing(this);
		}
		if (v instanceof StringValue) {
			// A date string from the context is parsed here, so "2011-12-03" compares equal to a
			// 2011-12-03 literal.
			v = LocalDateValue.stringToLocalDate((String) v.value);
		}
		// Token types: 16 equality, 17 inequality, 32 before, 31 after
		if (op == SegmentationRuleParser.EQ) {
			return this.asLocalDate().equals(v.asLocalDate());
		} else if (op == SegmentationRuleParser.NEQ) {
			return !this.asLocalDate().equals(v.asLocalDate());
		} else if (op == SegmentationRuleParser.BEFORE) {
			// isBefore and isAfter are strict, so the same date gives false for both BEFORE and
			// AFTER.
			return this.before(v);
		} else if (op == SegmentationRuleParser.AFTER) {
			return this.after(v);
		} else {
			throw new InvalidOperationException(
					"Invalid operation for LocalDate: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(op));
		}
	}

	@Override
	public Value valueOf(String value) {
		return LocalDateValue.stringToLocalDate(value);
	}
}
