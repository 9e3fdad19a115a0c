/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * the invoice's tiers (who pays the provider).
 */
package ch.datenaustausch.xml.datatype;

public enum InvoiceType {
	TIERS_GARANT,
	TIERS_PAYANT
}
