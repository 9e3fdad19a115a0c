package ch.daldario.cdconline.client;

import ch.daldario.cdconline.stub.TransferApiServer;
import ch.daldario.cdconline.stub.TrustCenterServer;
import ch.qualario.swt.utils.OSUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * What the installation gives the client, once per test JVM: a temporary user home, the stand-in
 * trust center and transfer API on free ports with the settings pointing at them, this machine's
 * eai.ess and the version record of the installation in the working folder.
 */
public class TrustCenterFixture {

	public static final String VERSION = "5.0.0";
	public static final File HOME;
	public static final File WORK;
	public static final TrustCenterServer TRUST_CENTER;

	static {
		try {
			// The temporary home replaces user.home before any client code reads it, so .cdconline
			// is made there.
			HOME = Files.createTempDirectory("cdconline-home").toFile();
			WORK = new File(HOME, "stub-work");
			System.setProperty("user.home", HOME.getPath());
			// Port 0 lets each server take a free port; the URL and port are read back afterwards.
			// The stub.data property must be set, or setup fails.
			TRUST_CENTER = new TrustCenterServer(0, new File(System.getProperty("stub.data")), WORK);
			TRUST_CENTER.start();
			TransferApiServer transferApi = new TransferApiServer(0, "test-key", WORK);
			transferApi.start();
			System.setProperty("cdconline.server.url", TRUST_CENTER.getUrl());
			System.setProperty("cdconline.transfer.host", "localhost");
			System.setProperty("cdconline.transfer.port", Integer.toString(transferApi.getPort()));
			System.setProperty("cdconline.transfer.key", "test-key");
			// The transfer API's trust store must be set before the first TLS connection, because
			// the default SSL context reads these properties once.
			System.setProperty("javax.net.ssl.trustStore", transferApi.getTrustStore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", TransferApiServer.STORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

			StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
			// eai.ess is encrypted with this machine's OSI value; EaiTest checks its settings
			// reach the system properties.
			encryptor.setPassword(OSUtils.getOSI());
			File ess = new File(HOME, "eai.ess");
			FileUtils.writeStringToFile(ess, encryptor.encrypt("cdconline.truststore.file=eai.tss\n"), "UTF-8");
			System.setProperty("eai.ess", ess.getPath());
			// A relative path, so it lands under the JVM's working directory. EaiTest expects
			// VERSION from it.
			FileUtils.writeStringToFile(new File(".install4j/installation.properties"), "version=" + VERSION + "\n", "UTF-8");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The lines a stand-in service recorded in the given work file, empty when none.
	 */
	public static List<String> recorded(String fileName) throws Exception {
		File file = new File(WORK, fileName);
		// A missing file counts as no lines, so counts start at 0.
		return file.exists() ? FileUtils.readLines(file, "UTF-8") : new ArrayList<String>();
	}
}
