package com.sun.script.invocation;

/**
 * Thrown when a value cannot be converted to the requested type.
 */
public class ConversionException extends Exception {

    /**
     * Only a message is carried, and no cause is attached.
     */
    public ConversionException(String msg) {
        super(msg);
    }
}
