package ch.daldario.cdconline.client.job;

/**
 * La classe {@link SendReceiveDataException} permet de lancer une exception quand l'envoi / réception des données a échoué.
 */
public class SendReceiveDataException extends Exception {
    /** Default serial version id. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new send receive data exception.
     */
    public SendReceiveDataException() {
    }

    /**
     * Instantiates a new send receive data exception.
     * 
     * @param message
     *        the exception message
     * @param cause
     *        the exception cause
     */
    public SendReceiveDataException(final String message, final Throwable cause) {
        // The cause is chained so that the original network or parsing failure stays visible in
        // the logged stack trace.
        super(message, cause);
    }

    /**
     * Instantiates a new send receive data exception.
     * 
     * @param message
     *        the exception message
     */
    public SendReceiveDataException(final String message) {
        // Use this form when the failure is detected by the client itself rather than raised by a
        // lower layer.
        super(message);
    }
}
