/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * the metadata of a generalInvoiceRequest, as read by XmlFormat.getMetaData.
 */
package ch.datenaustausch.xml.bean;

import ch.datenaustausch.xml.datatype.DocumentFormat;
import ch.datenaustausch.xml.datatype.InvoiceMode;
import ch.datenaustausch.xml.datatype.InvoiceType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public class Invoice {

	private final DocumentFormat format;
	private final String invoiceId;
	private final LocalDate invoiceDate;
	private final InvoiceType invoiceType;
	private final InvoiceMode invoiceMode;
	private final BigDecimal amount;
	private final String providerGln;
	private final List<Record> records;

	public Invoice(DocumentFormat format, String invoiceId, LocalDate invoiceDate, InvoiceType invoiceType,
			InvoiceMode invoiceMode, BigDecimal amount, String providerGln, List<Record> records) {
		this.format = format;
		this.invoiceId = invoiceId;
		this.invoiceDate = invoiceDate;
		this.invoiceType = invoiceType;
		this.invoiceMode = invoiceMode;
		this.amount = amount;
		this.providerGln = providerGln;
		this.records = List.copyOf(records);
	}

	public DocumentFormat getFormat() {
		return format;
	}

	public String getInvoiceId() {
		return invoiceId;
	}

	public LocalDate getInvoiceDate() {
		return invoiceDate;
	}

	public InvoiceType getInvoiceType() {
		return invoiceType;
	}

	public InvoiceMode getInvoiceMode() {
		return invoiceMode;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getProviderGln() {
		return providerGln;
	}

	public List<Record> getRecords() {
		return records;
	}
}
