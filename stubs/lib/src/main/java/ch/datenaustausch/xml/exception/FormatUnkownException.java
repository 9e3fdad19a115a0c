/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * raised by XmlFormat.getMetaData for well-formed XML that is not a supported generalInvoiceRequest.
 */
package ch.datenaustausch.xml.exception;

public class FormatUnkownException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormatUnkownException(String message) {
		super(message);
	}

	public FormatUnkownException(String message, Throwable cause) {
		super(message, cause);
	}
}
