/*
 * Unchecked exception carrying a message and, optionally, an underlying cause; it adds no state of
 * its own.
 */
package com.ixdeto.ottawacitizen.models;

public class DeserializationException extends RuntimeException {
    private static final long serialVersionUID = 512836981587859270L;

    public DeserializationException(String message) {
        super(message);
    }

    public DeserializationException(String message, Throwable e) {
        super(message, e);
    }
}
