/*
 * Wraps a Boolean operand and supports only equality and inequality. compare first passes the
 * argument to checkForNullAndAttributeMissing and turns a "true" or "false" string (any case) into
 * a BooleanValue. It then delegates to equals, which throws InvalidAttributeTypeException for any
 * other operand type.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidAttributeTypeException;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;

@SuppressWarnings("serial")
public class BooleanValue extends Value {

	public BooleanValue(Object val) {
		super(val);
	}

	public BooleanValue(Object value, String attrName) {
		super(value, attrName);
	}

	@Override
	public boolean equals(Object obj) {
		Value cmpVal = (Value) obj;
		if (!(cmpVal instanceof BooleanValue)) {
			throw new InvalidAttributeTypeException(
					"Invalid type: " + cmpVal.value.getClass() + " passed in context for attribute: \""
							+ cmpVal.attributeName + "\". Expecting: " + Boolean.class.getName()
							+ ". Offending profile value: " + cmpVal.value);
		}
		return this.value.equals(((BooleanValue) cmpVal).value);
	}

	@Override
	public boolean compare(int op, Value v) {
		checkForNullAndAttributeMissing(v);
		if (v instanceof StringValue) {
			String vstr = (String) v.value;
			// Other strings, such as "yes", stay a StringValue and make equals throw a type error.
			if (vstr.equalsIgnoreCase("true") || vstr.equalsIgnoreCase("false")) {
				Boolean vBool = Boolean.parseBoolean(vstr);
				v = new BooleanValue(vBool);
			}
		}
		// Token types: 16 is equality, 17 is inequality
		if (op == SegmentationRuleParser.EQ) {
			return this.equals(v);
		} else if (op == SegmentationRuleParser.NEQ) {
			return !this.equals(v);
		} else {
			throw new InvalidOperationException(
					"Invalid operation for Boolean: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(op));
		}
	}

	@Override
	public Value valueOf(String value) {
		// Any text other than "true" in any case yields false.
		return new BooleanValue(Boolean.valueOf(value));
	}
}
