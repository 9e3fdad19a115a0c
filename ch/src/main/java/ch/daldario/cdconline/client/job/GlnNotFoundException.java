package ch.daldario.cdconline.client.job;

/**
 * La classe {@link GlnNotFoundException} permet de lancer une exception quand un GLN n'a pas été trouvé.
 */
public class GlnNotFoundException extends Exception {
    /** Default serial version id. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new gln not found exception.
     */
    public GlnNotFoundException() {
    }

    /**
     * Instantiates a new gln not found exception.
     * 
     * @param message
     *        the exception message
     * @param cause
     *        the exception cause
     */
    public GlnNotFoundException(final String message, final Throwable cause) {
        // The message and cause are kept as given, so a null cause leaves the exception without a
        // chained stack trace.
        super(message, cause);
    }

    /**
     * Instantiates a new gln not found exception.
     * 
     * @param message
     *        the exception message
     */
    public GlnNotFoundException(final String message) {
        // Use this form when there is no underlying exception to chain, for a lookup that simply
        // found no matching GLN.
        super(message);
    }
}
