/*
 * Wraps a Double operand and compares it with any of six relational operators. After
 * checkForNullAndAttributeMissing, compare parses a StringValue argument as a double and widens a
 * LongValue, then lets Double.compareTo decide. Any other operand type raises
 * InvalidAttributeTypeException. For 3.5 LT an attribute holding the long 4, the attribute becomes
 * 4.0, compareTo returns a negative number, and the result is true.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidAttributeTypeException;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;

@SuppressWarnings("serial")
public class DoubleValue extends Value {

	public DoubleValue(Object val) {
		super(val);
	}

	public DoubleValue(Object value, String attrName) {
		super(value, attrName);
	}

	@Override
	public boolean compare(int op, Value v) {
		checkForNullAndAttributeMissing(v);
		if (v instanceof StringValue) {
			String vstr = (String) v.value;
			try {
				Double vdouble = Double.parseDouble(vstr);
				v = new DoubleValue(vdouble);
			} catch (NumberFormatException nfe) {
				throw new InvalidAttributeTypeException(
						"Invalid type: " + v.value.getClass() + " passed in context for attribute: \""
								+ v.attributeName + "\". Expecting: " + Double.class.getName()
								+ ". Offending profile value: " + v.value);
			}
		}
		if (v instanceof LongValue) {
			// The attribute name is carried over so later errors still name it.
			v = new DoubleValue(new Double(((Long) v.value).doubleValue()), v.attributeName);

		}

		if (v instanceof DoubleValue) {
			// Token types of the comparison operators
			switch (op) {
			case SegmentationRuleParser.EQ:
				// compareTo treats NaN as equal to itself and greater than every other value, and
				// -0.0 as less than 0.0, unlike the == operator.
				return ((Double) this.value).compareTo((Double) v.value) == 0;
			case SegmentationRuleParser.LT:
				return ((Double) this.value).compareTo((Double) v.value) < 0;
			case SegmentationRuleParser.LTE:
				return ((Double) this.value).compareTo((Double) v.value) <= 0;
			case SegmentationRuleParser.GT:
				return ((Double) this.value).compareTo((Double) v.value) > 0;
			case SegmentationRuleParser.GTE:
				return ((Double) this.value).compareTo((Double) v.value) >= 0;
			case SegmentationRuleParser.NEQ:
				return ((Double) this.value).compareTo((Double) v.value) != 0;
			default:
				throw new InvalidOperationException(
						"Invalid operation for Double: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(op));
			}
		} else {
			throw new InvalidAttributeTypeException(
					"Invalid type: " + v.value.getClass() + " passed in context for attribute: \"" + v.attributeName
							+ "\". Expecting: " + Double.class.getName() + ". Offending profile value: " + v.value);
		}
	}

	@Override
	public Value valueOf(String value) {
		// Double.valueOf throws NumberFormatException for non-numeric text.
		return new DoubleValue(Double.valueOf(value));
	}

}
