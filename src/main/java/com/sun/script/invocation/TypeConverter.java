package com.sun.script.invocation;

/**
 * Converts script values to Java types.
 */
public interface TypeConverter {

    /**
     * Converts source to the target type, or throws ConversionException if it cannot.
     */
    public Object convert(Object source, Class target) throws ConversionException;

    /**
     * The cost of converting source to target: 0 when it cannot be done, otherwise lower is
     * better.
     */
    public int convertPenalty(Object source, Class target);
}
