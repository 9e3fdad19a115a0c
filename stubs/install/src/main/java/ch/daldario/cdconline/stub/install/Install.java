/*
 * Stand-in for the installer's install step, which can't be had here. It makes an install folder
 * holding this machine's eai.ess (the client's shared settings, encrypted with this machine's OS
 * installation id as Eai decrypts them) and the version record that the ApplicationRegistry
 * stand-in reads.
 */
package ch.daldario.cdconline.stub.install;

import ch.qualario.swt.utils.OSUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Usage: Install &lt;install folder&gt;. Settings as system properties (defaults in brackets):
 * install.version [5.0.0], stub.soap.port [8181], stub.transfer.port [8443], stub.transfer.key
 * [YOUR_API_KEY], stub.transfer.truststore [the trust store of the transfer API stand-in].
 */
public class Install {

	public static void main(String[] args) throws IOException {
		File installDirectory = new File(args[0]);
		new File(installDirectory, ".install4j").mkdirs();

		Properties settings = new Properties();
		settings.setProperty("cdconline.server.url", "http://localhost:" + System.getProperty("stub.soap.port", "8181"));
		settings.setProperty("cdconline.transfer.host", "localhost");
		settings.setProperty("cdconline.transfer.port", System.getProperty("stub.transfer.port", "8443"));
		settings.setProperty("cdconline.transfer.key", System.getProperty("stub.transfer.key", "YOUR_API_KEY"));
		settings.setProperty("cdconline.truststore.file", System.getProperty("stub.transfer.truststore", "stubs/server/target/work/transfer-truststore.p12"));
		StringWriter content = new StringWriter();
		settings.store(content, "CdC Online settings of this installation");

		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(OSUtils.getOSI());
		Files.write(new File(installDirectory, "eai.ess").toPath(), encryptor.encrypt(content.toString()).getBytes(StandardCharsets.UTF_8));

		Properties installation = new Properties();
		installation.setProperty("version", System.getProperty("install.version", "5.0.0"));
		try (Writer writer = new FileWriter(new File(installDirectory, ".install4j/installation.properties"))) {
			installation.store(writer, "Installed version");
		}
		System.out.println("Installed in " + installDirectory.getAbsolutePath());
	}
}
