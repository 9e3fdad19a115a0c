package ch.qualario.rest.template;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.rest.domain.RestResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * JSON over HTTP(S) to one host; subclasses tell where and as whom. Basic authentication is sent
 * only when a username is given.
 */
public abstract class RestClientTemplate {

	protected abstract String getHost();

	protected abstract String getProtocol();

	protected abstract int getPort();

	protected abstract String getUsername();

	protected abstract String getPassword();

	public abstract ObjectMapper getObjectMapper();

	/**
	 * Posts the body as JSON and reads the answer as the given type.
	 * 
	 * @throws IOException when the server answers an HTTP error status
	 */
	public <T> RestResponse<T> post(String path, Map<String, String> headers, Object body, Class<T> type) throws Exception {
		// The path is used as given, including any query string. Host, protocol and port are asked
		// of the subclass on every call.
		HttpURLConnection connection = (HttpURLConnection) new URL(getProtocol(), getHost(), getPort(), path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("Accept", "application/json");
		// With a blank username no Authorization header is sent and the password is not read.
		if (!CommonStringUtils.isBlank(getUsername())) {
			String credentials = getUsername() + ":" + getPassword();
			// The value is Base64 of "user:password" in UTF-8; for example "a:b" gives "YTpi".
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		// Caller headers are set after the defaults, so they can replace Content-Type, Accept or
		// Authorization. The map must not be null; pass an empty one for no extra headers.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		try (OutputStream out = connection.getOutputStream()) {
			getObjectMapper().writeValue(out, body);
		}
		// The body must be fully written and the stream closed before this call, which sends the
		// request and waits for the answer.
		int status = connection.getResponseCode();
		if (status >= 400) {
			InputStream error = connection.getErrorStream();
			// The error body, when the server sent one, is appended so that the exception carries
			// the server's reason.
			throw new IOException("HTTP " + status + " on " + path + (error == null ? "" : " : " + IOUtils.toString(error, StandardCharsets.UTF_8)));
		}
		try (InputStream in = connection.getInputStream()) {
			return new RestResponse<T>(getObjectMapper().readValue(in, type));
		}
	}
}
