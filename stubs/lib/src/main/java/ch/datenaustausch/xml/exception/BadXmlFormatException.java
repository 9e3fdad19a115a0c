/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * raised by XmlFormat.getMetaData for content that is not well-formed XML.
 */
package ch.datenaustausch.xml.exception;

public class BadXmlFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadXmlFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
