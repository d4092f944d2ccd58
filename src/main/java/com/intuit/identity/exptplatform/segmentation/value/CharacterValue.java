/*
 * Wraps a Character operand; compare supports only equality and inequality, and both go through
 * equals. equals checks the argument's sentinels before its type. UNKNOWN raises
 * MissingAttributeException. NULL_VALUE matches only the '\0' that an empty character literal
 * produces, and otherwise raises NullAttributeValueException. A non-character operand raises
 * InvalidAttributeTypeException.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidAttributeTypeException;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidOperationException;
import com.intuit.identity.exptplatform.segmentation.exception.MissingAttributeException;
import com.intuit.identity.exptplatform.segmentation.exception.NullAttributeValueException;

@SuppressWarnings("serial")
public class CharacterValue extends Value {

	public CharacterValue(Object val) {
		super(val);
	}

	public CharacterValue(Object value, String attrName) {
		super(value, attrName);
	}

	@Override
	public boolean equals(Object obj) {
		Value cmpVal = (Value) obj;
		// Sentinels are compared by reference, so only the exact UNKNOWN and NULL_VALUE objects
		// match.
		if (cmpVal.value == UNKNOWN) {
			throw new MissingAttributeException(cmpVal.attributeName);
		} else if (cmpVal.value == NULL_VALUE) {
			if ((Character) this.value == '\0') {
				return true;
			} else {
				throw new NullAttributeValueException(cmpVal.attributeName);
			}
		} else if (!(obj instanceof CharacterValue)) {
			throw new InvalidAttributeTypeException(
					"Invalid type: " + cmpVal.value.getClass() + " passed in context for attribute: \""
							+ cmpVal.attributeName + "\". Expecting: " + Character.class.getName()
							+ ". Offending profile value: " + cmpVal.value);
		} else {
			return this.value.equals(((CharacterValue) obj).value);
		}
	}

	@Override
	public boolean compare(int op, Value v) {
		// Token types: 16 is equality, 17 is inequality
		if (op == SegmentationRuleParser.EQ) {
			return this.equals(v);
		} else if (op == SegmentationRuleParser.NEQ) {
			// Inequality negates equals, so a missing attribute still throws instead of yielding
			// true.
			return !this.equals(v);
		} else {
			throw new InvalidOperationException(
					"Invalid operation for Character: " + SegmentationRuleParser.VOCABULARY.getSymbolicName(op));
		}
	}

	@Override
	public Value valueOf(String value) {
		// Null or empty input gives '\0'; otherwise only the first character is kept, so "xyz"
		// gives 'x'.
		if (value == null || value.isEmpty()) {
			return new CharacterValue(Character.valueOf('\0'));
		} else {
			return new CharacterValue(Character.valueOf(value.charAt(0)));
		}
	}

}
