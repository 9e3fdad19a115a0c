package ch.qualario.rest.domain;

/**
 * The body of a REST answer, read as T.
 */
public class RestResponse<T> {

	/**
	 * Holds only the decoded body; the HTTP status and headers are not kept.
	 */
	private final T data;

	public RestResponse(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
