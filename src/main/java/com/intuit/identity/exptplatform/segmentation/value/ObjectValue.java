package com.intuit.identity.exptplatform.segmentation.value;

/**
 * Operand of an attribute that is missing from the context (Value.UNKNOWN) or null in it
 * (Value.NULL_VALUE): any comparison with it throws MissingAttributeException or
 * NullAttributeValueException.
 */
public class ObjectValue extends Value {

    public ObjectValue(Object value, String attributeName) {
        super(value, attributeName);
    }

    @Override
    public boolean compare(int operator, Value value) {
        // Throws for a missing or null attribute. If the check passes, the result is always false,
        // so the rule term fails.
        checkForNullAndAttributeMissing(this);
        return false;
    }

    @Override
    public Value valueOf(String value) {
        checkForNullAndAttributeMissing(this);
        return this;
    }
}
