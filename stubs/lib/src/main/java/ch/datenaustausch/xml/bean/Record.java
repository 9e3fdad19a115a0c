/*
 * Stand-in for the Forum Datenaustausch invoice library (not served by any registry):
 * one service record of an invoice (its responsible_id and provider_id attributes).
 */
package ch.datenaustausch.xml.bean;

public class Record {

	private final String responsibleGln;
	private final String providerGln;

	public Record(String responsibleGln, String providerGln) {
		this.responsibleGln = responsibleGln;
		this.providerGln = providerGln;
	}

	/** @return the record's responsible_id, null when absent */
	public String getResponsibleGln() {
		return responsibleGln;
	}

	/** @return the record's provider_id, null when absent */
	public String getProviderGln() {
		return providerGln;
	}
}
