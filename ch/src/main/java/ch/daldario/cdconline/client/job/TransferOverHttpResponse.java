package ch.daldario.cdconline.client.job;

/**
 * The answer of the /send endpoint; on failure the message is a message code.
 */
public class TransferOverHttpResponse {

	/**
	 * A reply without this field leaves it false, the default of the primitive.
	 */
	protected boolean success;

	protected String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
