/*
 * Starts the client's web server once for the class, on a free port, with preferences holding one
 * configured doctor. It then queries the covercard path by HTTP GET and compares the XML answers.
 * The server is shared by both tests and stopped after them.
 */
package ch.daldario.cdconline.client.web;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.daldario.cdconline.client.ClientFixture;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The local covercard web service, started as the client starts it, asking the stand-in trust
 * center.
 */
class CovercardServletTest {

	/**
	 * The card whose expected answer is read from cards/<CARD>.xml under the directory given by
	 * the stub.data system property.
	 */
	private static final String CARD = "80756000000000000001";

	private static JettyServer server;
	private static String url;

	@BeforeAll
	static void startServer() throws Exception {
		int port;
		// Port 0 gives a free port from the OS; the socket closes before the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ClientFixture.preferences(true, false, true, port, null, null, ClientFixture.martin());
		server = new JettyServer();
		server.start();
		// The url already carries a query parameter, so the parameters passed to get start with &.
		url = "http://localhost:" + port + "/covercard?token=t";
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void answersTheCardAskedForByAConfiguredDoctor() throws Exception {
		byte[] card = Files.readAllBytes(new File(System.getProperty("stub.data"), "cards/" + CARD + ".xml").toPath());
		// The answer must equal that file exactly once both are decoded as UTF-8.
		assertEquals(new String(card, UTF_8), get("&gln=7601000000001&cardNumber=" + CARD));
	}

	@Test
	void answersAnErrorForAnUnknownDoctorOrAnUnknownCard() throws Exception {
		// GLN 7601000000009 is not among the configured doctors, so the error code 01x02 is
		// expected.
		String unknownDoctor = get("&gln=7601000000009&cardNumber=" + CARD);
		assertTrue(unknownDoctor.contains("<err:code>01x02</err:code>"), unknownDoctor);

		String unknownCard = get("&gln=7601000000001&cardNumber=80756000000000000099");
		assertTrue(unknownCard.contains("<err:code>02x01</err:code>"), unknownCard);
		assertTrue(unknownCard.contains("<err:message>Aucune carte ne correspond au numéro 80756000000000000099</err:message>"), unknownCard);
	}

	/**
	 * The answer to a GET of the service with these parameters, read as the UTF-8 its XML declares.
	 */
	private static String get(String parameters) throws Exception {
		// openStream throws for an HTTP error status, so the error answers can only be read when
		// the service sends them with a success status.
		try (InputStream in = new URL(url + parameters).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
