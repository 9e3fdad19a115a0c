/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * the supported document formats. The names are message-key suffixes ("documentformat.<NAME>").
 */
package ch.datenaustausch.xml.datatype;

public enum DocumentFormat {
	/** generalInvoiceRequest 4.5 */
	INVOICE_450,
	/** generalInvoiceRequest 5.0 */
	INVOICE_500
}
