/*
 * Base of the typed wrappers for context attribute values and rule literals. valueOfUserAttribute
 * picks a subclass from the Java type of a context value, and valueOfCurrentDate builds a value
 * for the current date or time. Subclasses implement compare for parser operator tokens and
 * valueOf to read a literal string in their own type. UNKNOWN and NULL_VALUE are sentinel objects
 * stored in value and detected by identity. The as* date accessors throw unless a subclass
 * overrides them.
 */
package com.intuit.identity.exptplatform.segmentation.value;

import com.intuit.identity.exptplatform.segmentation.exception.InvalidAttributeTypeException;
import com.intuit.identity.exptplatform.segmentation.exception.MissingAttributeException;
import com.intuit.identity.exptplatform.segmentation.exception.NullAttributeValueException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;

public abstract class Value {
    /**
     * Each sentinel is a distinct plain Object, so only an identity check can match it. UNKNOWN
     * leads to MissingAttributeException and NULL_VALUE to NullAttributeValueException.
     */
    public final static Object UNKNOWN = new Object();
    public final static Object NULL_VALUE = new Object();

    /**
     * The wrapped value is fixed, while isAttribute can be changed later through setAttribute.
     */
    protected final Object value;
    protected String attributeName;
    protected boolean isAttribute;

    /**
     * Throws only for the two sentinels, and any other value passes.
     */
    protected void checkForNullAndAttributeMissing(Value value) {
        if (value.value == NULL_VALUE) {
            throw new NullAttributeValueException(value.attributeName);
        } else if (value.value == UNKNOWN) {
            throw new MissingAttributeException(value.attributeName);
        }
    }

    protected static LocalDateValue valueOf(LocalDate value, String attribute) {
        return new LocalDateValue(value, attribute);
    }

    protected static LocalDateTimeValue valueOf(LocalDateTime value, String attribute) {
        return new LocalDateTimeValue(value, attribute);
    }

    protected static OffsetDateTimeValue valueOf(OffsetDateTime value, String attribute) {
        return new OffsetDateTimeValue(value, attribute);
    }

    /**
     * Uses the JVM default zone, so the same Date can give different calendar days on hosts in
     * different zones.
     */
    protected static LocalDateValue valueOf(Date value, String attribute) {
        LocalDate date = value.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return new LocalDateValue(date, attribute);
    }

    protected Value(Object value) {
        this.value = value;
    }

    /**
     * Only this constructor sets isAttribute to true; the single-argument constructor leaves
     * attributeName null and isAttribute false.
     */
    protected Value(Object value, String attributeName) {
        this.value = value;
        this.attributeName = attributeName;
        this.isAttribute = true;
    }

    protected abstract Value valueOf(String value);

    /**
     * Fallback for types that are not of this kind; subclasses of the matching type override it.
     */
    protected LocalDate asLocalDate() {
        throw new ClassCastException("Cannot cast \"" + value.toString() + "\" to LocalDate");
    }

    protected LocalDateTime asLocalDateTime() {
        throw new ClassCastException("Cannot cast \"" + value.toString() + "\" to LocalDateTime");
    }

    protected OffsetDateTime asOffsetDateTime() {
        throw new ClassCastException("Cannot cast \"" + value.toString() + "\" to OffsetDateTime");
    }

    /**
     * A null value gives the text "null".
     */
    protected String asString() {
        return String.valueOf(value);
    }

    public abstract boolean compare(int operator, Value value);

    public boolean isAttribute() {
        return isAttribute;
    }

    public void setAttribute(boolean isAttribute) {
        this.isAttribute = isAttribute;
    }

    /**
     * Integer is widened to Long, so every integral attribute compares as a LongValue: 7 becomes
     * 7L. A null attributeValue matches no branch and reaches the final else.
     */
    public static Value valueOfUserAttribute(Object attributeValue, String attributeName) {
        if (attributeValue instanceof Double) {
            return new DoubleValue(attributeValue, attributeName);
        } else if (attributeValue instanceof Long) {
            return new LongValue(attributeValue, attributeName);
        } else if (attributeValue instanceof Integer) {
            Long longValue = new Long((Integer)attributeValue);
            return new LongValue(longValue, attributeName);
        } else if (attributeValue instanceof Boolean) {
            return new BooleanValue(attributeValue, attributeName);
        } else if (attributeValue instanceof String) {
            return new StringValue(attributeValue, attributeName);
        } else if (attributeValue instanceof Character) {
            return new CharacterValue(attributeValue, attributeName);
        } else if (attributeValue instanceof LocalDate) {
            return valueOf((LocalDate)attributeValue, attributeName);
        } else if (attributeValue instanceof LocalDateTime) {
            return valueOf((LocalDateTime)attributeValue, attributeName);
        } else if (attributeValue instanceof Date) {
            return valueOf((Date)attributeValue, attributeName);
        } else if (attributeValue instanceof OffsetDateTime) {
            return valueOf((OffsetDateTime)attributeValue, attributeName);
        } else {
            throw new InvalidAttributeTypeException("unsupported type passed in context. Type: " + attributeValue.getClass());
        }
    }

    /**
     * Only the runtime type of constant is used, never its contents, to choose which "now" to
     * build. The Date branch tests a raw Date and returns a LocalDateValue in the default zone,
     * while the other branches test Value subclasses.
     */
    public static Value valueOfCurrentDate(Object constant) {
        if (constant instanceof Date) {
            return valueOf(new Date(), "currentDate");
        } else if (constant instanceof LocalDateTimeValue) {
            return valueOf(LocalDateTime.now(), "currentLocalDateTime");
        } else if (constant instanceof LocalDateValue) {
            return valueOf(LocalDate.now(), "currentLocalDate");
        } else if (constant instanceof OffsetDateTimeValue) {
            return valueOf(OffsetDateTime.now(), "currentOffsetDateTime");
        } else {
            throw new InvalidAttributeTypeException("unsupported type passed in context. Type: " + constant.getClass());
        }
    }

    /**
     * A failed cast is rethrown with the value's text, and a null value gives a null Boolean.
     */
    public Boolean asBoolean() {
        try {
            return (Boolean) value;
        } catch (ClassCastException exception) {
            throw new ClassCastException("Cannot cast \"" + value.toString() + "\"  to Boolean");
        }
    }
}
