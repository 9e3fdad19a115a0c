/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * raised by XmlFormat.getMetaData for empty content.
 */
package ch.datenaustausch.xml.exception;

public class EmptyXmlContentException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyXmlContentException(String message) {
		super(message);
	}
}
