/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * the request's modus attribute.
 */
package ch.datenaustausch.xml.datatype;

public enum InvoiceMode {
	PRODUCTION,
	TEST
}
