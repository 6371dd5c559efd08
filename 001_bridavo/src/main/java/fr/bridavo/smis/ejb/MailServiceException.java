package fr.bridavo.smis.ejb;

/**
 * Checked exception used to wrap any exception occurring at the mail service level.
 * 
 */
public class MailServiceException extends Exception {

    public MailServiceException() {
        super();
    }

    public MailServiceException(String message) {
        super(message);
    }

    /**
     * super() leaves the message null, so getMessage returns null instead of the cause text.
     * initCause works because no cause has been set yet.
     */
    public MailServiceException(Exception ex) {
        super();
        this.initCause(ex);
    }

    /**
     * The caller's message is kept, and the wrapped exception is attached as the cause.
     */
    public MailServiceException(String message, Exception ex) {
        super(message);
        this.initCause(ex);
    }
}
