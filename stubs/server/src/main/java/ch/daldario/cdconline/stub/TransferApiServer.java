// Stand-in for the transfer API: POST /send over HTTPS on localhost (embedded Jetty), with a
// certificate for localhost made by the JDK's keytool on first start.
package ch.daldario.cdconline.stub;

import ch.daldario.cdconline.stub.transfer.SendServlet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Key store {@code <work>/transfer-keystore.p12} (CN=localhost, SAN dns:localhost, ip:127.0.0.1)
 * and trust store {@code <work>/transfer-truststore.p12} (the certificate only), both PKCS12 with
 * {@link #STORE_PASSWORD}, made when the key store is missing. Received files go to
 * {@code <work>/transfer/}. Port 0 picks a free port, {@link #getPort()} tells it once started.
 */
public class TransferApiServer {

	private static final Logger LOGGER = LogManager.getLogger(TransferApiServer.class);

	/**
	 * Password of both stores: they are throwaway stores made on this machine for localhost only,
	 * never shipped nor committed, so a fixed well-known password is enough.
	 */
	public static final String STORE_PASSWORD = "changeit";
	private static final String ALIAS = "transfer";

	private final int port;
	private final String apiKey;
	private final File workDir;
	private final File keyStore;
	private final File trustStore;
	private ServerConnector connector;

	public TransferApiServer(int port, String apiKey, File workDir) {
		this.port = port;
		this.apiKey = apiKey;
		this.workDir = workDir.getAbsoluteFile();
		this.keyStore = new File(this.workDir, "transfer-keystore.p12");
		this.trustStore = new File(this.workDir, "transfer-truststore.p12");
	}

	public void start() throws Exception {
		workDir.mkdirs();
		makeStores();

		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keyStore.getPath());
		ssl.setKeyStoreType("PKCS12");
		ssl.setKeyStorePassword(STORE_PASSWORD);
		HttpConfiguration https = new HttpConfiguration();
		https.addCustomizer(new SecureRequestCustomizer());

		Server server = new Server();
		connector = new ServerConnector(server, new SslConnectionFactory(ssl, HttpVersion.HTTP_1_1.asString()),
				new HttpConnectionFactory(https));
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(new ServletHolder(new SendServlet(apiKey, new File(workDir, "transfer"))), "/send");
		server.setHandler(context);
		server.start();
		LOGGER.info("API de transfert (remplaçante) sur {}/send", getUrl());
	}

	private void makeStores() throws IOException, InterruptedException {
		if (!keyStore.exists()) {
			Files.deleteIfExists(trustStore.toPath());
			keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
					"-keystore", keyStore.getPath(), "-storetype", "PKCS12",
					"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
		}
		if (!trustStore.exists()) {
			File certificate = new File(workDir, "transfer-certificate.pem");
			keytool("-exportcert", "-rfc", "-alias", ALIAS, "-file", certificate.getPath(),
					"-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
			keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", certificate.getPath(),
					"-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
			Files.delete(certificate.toPath());
		}
	}

	private static void keytool(String... arguments) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
		command.addAll(Arrays.asList(arguments));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException("keytool " + arguments[0] + " a échoué : " + output);
		}
	}

	public int getPort() {
		return connector.getLocalPort();
	}

	/**
	 * @return {@code https://localhost:<port>}; the client posts to {@code <url>/send}.
	 */
	public String getUrl() {
		return "https://localhost:" + getPort();
	}

	/**
	 * @return the PKCS12 trust store (password {@link #STORE_PASSWORD}) holding the server's
	 *         certificate, for -Djavax.net.ssl.trustStore.
	 */
	public File getTrustStore() {
		return trustStore;
	}
}
