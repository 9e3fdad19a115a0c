/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry): a small
 * reader of the metadata of generalInvoiceRequest XML documents.
 *
 * Accepted documents: a root element "request" in the namespace
 * http://www.forum-datenaustausch.ch/invoice (shared by both versions), then
 * request/payload/{invoice, body/{tiers_garant|tiers_payant, services}}.
 * The version comes from xsi:schemaLocation (generalInvoiceRequest_450 / _500) and, without it,
 * from the structure:
 *  - 4.5: the balance is inside the tiers (tiers_xx/balance), parties carry ean_party;
 *  - 5.0: the balance is in the body (balance_tg / balance_tp), parties carry gln.
 * Read: request@modus (production|test, default production), payload@type, invoice@request_id,
 * invoice@request_date (xs:date or xs:dateTime, date part), tiers element name, the provider's
 * GLN (tiers/provider@ean_party in 4.5, @gln in 5.0), balance@amount, and each element child of
 * services (4.5 record_*, 5.0 service / service_ex) with its responsible_id and provider_id.
 * A reminder (payload@type="reminder" or a payload/reminder element) is refused.
 */
package ch.datenaustausch.xml.datatype;

import ch.datenaustausch.xml.bean.Invoice;
import ch.datenaustausch.xml.bean.Record;
import ch.datenaustausch.xml.exception.BadXmlFormatException;
import ch.datenaustausch.xml.exception.EmptyXmlContentException;
import ch.datenaustausch.xml.exception.FormatUnkownException;
import ch.datenaustausch.xml.exception.ReminderIgnoredException;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlFormat {

	public static final String NAMESPACE = "http://www.forum-datenaustausch.ch/invoice";

	private XmlFormat() {
	}

	public static Invoice getMetaData(String xml) throws EmptyXmlContentException, BadXmlFormatException,
			ReminderIgnoredException, FormatUnkownException {
		if (xml == null || xml.isBlank()) {
			throw new EmptyXmlContentException("Le document est vide.");
		}
		Element root = parse(xml).getDocumentElement();
		if (!NAMESPACE.equals(root.getNamespaceURI()) || !"request".equals(root.getLocalName())) {
			throw new FormatUnkownException("Pas une requête generalInvoiceRequest : " + root.getTagName());
		}
		Element payload = required(root, "payload");
		if ("reminder".equals(payload.getAttribute("type")) || child(payload, "reminder") != null) {
			throw new ReminderIgnoredException("Le document est un rappel.");
		}
		Element invoiceElement = required(payload, "invoice");
		Element body = required(payload, "body");

		InvoiceType type;
		Element tiers = child(body, "tiers_garant");
		if (tiers != null) {
			type = InvoiceType.TIERS_GARANT;
		} else {
			tiers = required(body, "tiers_payant");
			type = InvoiceType.TIERS_PAYANT;
		}

		DocumentFormat format = format(root, body, tiers);
		Element balance = format == DocumentFormat.INVOICE_450 ? required(tiers, "balance")
				: required(body, type == InvoiceType.TIERS_GARANT ? "balance_tg" : "balance_tp");
		String providerGln = attribute(required(tiers, "provider"),
				format == DocumentFormat.INVOICE_450 ? "ean_party" : "gln");
		String invoiceId = attribute(invoiceElement, "request_id");
		String date = attribute(invoiceElement, "request_date");
		String amount = attribute(balance, "amount");
		if (providerGln == null || invoiceId == null || date == null || amount == null) {
			throw new FormatUnkownException("Attribut obligatoire manquant (fournisseur, numéro, date ou montant).");
		}

		String modus = root.getAttribute("modus");
		InvoiceMode mode;
		if (modus.isEmpty() || "production".equals(modus)) {
			mode = InvoiceMode.PRODUCTION;
		} else if ("test".equals(modus)) {
			mode = InvoiceMode.TEST;
		} else {
			throw new FormatUnkownException("Mode inconnu : " + modus);
		}

		List<Record> records = new ArrayList<>();
		Element services = child(body, "services");
		if (services != null) {
			for (Node n = services.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					records.add(new Record(attribute(e, "responsible_id"), attribute(e, "provider_id")));
				}
			}
		}

		try {
			return new Invoice(format, invoiceId, LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date),
					type, mode, new BigDecimal(amount), providerGln, records);
		} catch (DateTimeParseException | NumberFormatException e) {
			throw new FormatUnkownException("Date ou montant illisible : " + date + " / " + amount, e);
		}
	}

	private static Document parse(String xml) throws BadXmlFormatException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// errors are reported by the exception only, not printed on stderr
			builder.setErrorHandler(new DefaultHandler() {
				@Override
				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (SAXParseException e) {
			throw new BadXmlFormatException("ligne " + e.getLineNumber() + ", colonne " + e.getColumnNumber()
					+ " : " + e.getMessage(), e);
		} catch (SAXException | IOException e) {
			throw new BadXmlFormatException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static DocumentFormat format(Element root, Element body, Element tiers) throws FormatUnkownException {
		String schemaLocation = root.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "schemaLocation");
		if (schemaLocation.contains("generalInvoiceRequest_450")) {
			return DocumentFormat.INVOICE_450;
		}
		if (schemaLocation.contains("generalInvoiceRequest_500")) {
			return DocumentFormat.INVOICE_500;
		}
		if (schemaLocation.isEmpty()) {
			if (child(tiers, "balance") != null) {
				return DocumentFormat.INVOICE_450;
			}
			if (child(body, "balance_tg") != null || child(body, "balance_tp") != null) {
				return DocumentFormat.INVOICE_500;
			}
		}
		throw new FormatUnkownException("Version de generalInvoiceRequest non prise en charge : " + schemaLocation);
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && NAMESPACE.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element required(Element parent, String localName) throws FormatUnkownException {
		Element e = child(parent, localName);
		if (e == null) {
			throw new FormatUnkownException("Élément manquant : " + parent.getLocalName() + "/" + localName);
		}
		return e;
	}

	/** @return the trimmed attribute value, null when absent or blank */
	private static String attribute(Element e, String name) {
		String value = e.getAttribute(name).trim();
		return value.isEmpty() ? null : value;
	}
}
