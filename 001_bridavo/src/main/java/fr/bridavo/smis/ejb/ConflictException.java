package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;

/**
 * This exception is thrown when an entity could not be created because of a conflict with existing entities
 */

public class ConflictException extends CreateException {

    /**
     * Default constructor.
     */
    public ConflictException() {
        super();
    }

    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message
     * the detail message
     */
    public ConflictException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause and no detail message.
     *
     * @param cause
     * the cause
     */
    public ConflictException(Exception cause) {
        super();
        // CreateException has no constructor that takes a cause, so the cause is attached here.
        // initCause may be called only once on an instance.
        initCause(cause);
    }

    /**
     * Constructs an exception with the specified detail message and cause
     *
     * @param message
     * the detail message
     * @param cause
     * the cause
     */
    public ConflictException(String message, Exception cause) {
        // Callers that catch CreateException also catch this subtype, so a conflict passes through
        // handlers that rethrow CreateException unchanged.
        super(message);
        initCause(cause);
    }
}
