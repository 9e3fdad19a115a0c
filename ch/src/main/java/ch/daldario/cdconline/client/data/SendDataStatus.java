/*
 * A mutable bean filled field by field: the String fields stay null until set, and a status counts
 * as successful only after setSuccess(true).
 */
package ch.daldario.cdconline.client.data;

/**
 * What the send job learnt about one file, for the PDF report and the counters.
 */
public class SendDataStatus {

	/**
	 * The only per-file key here; nothing stops two statuses from carrying the same file name.
	 */
	private String fileName;
	private String documentType;
	private String businessId;
	private String comment;
	/**
	 * Owner id and owner name are set independently; nothing here keeps them consistent with each
	 * other.
	 */
	private String ownerId;
	private String ownerName;
	private String statusMessage;
	/**
	 * A primitive that starts false, so a status whose success was never set reads as a failure.
	 */
	private boolean success;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
