/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * raised by XmlFormat.getMetaData for a generalInvoiceRequest that is a reminder.
 */
package ch.datenaustausch.xml.exception;

public class ReminderIgnoredException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReminderIgnoredException(String message) {
		super(message);
	}
}
