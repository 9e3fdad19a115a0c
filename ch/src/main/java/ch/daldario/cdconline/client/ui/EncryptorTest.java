/*
 * Standalone program that prints the password as a brace-wrapped list of integers. It then
 * serializes a set of client connection properties to text and logs that text encrypted with
 * Jasypt's password-based string encryptor under the same password.
 */
package ch.daldario.cdconline.client.ui;

import java.io.StringWriter;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class EncryptorTest {
	private static final Logger LOGGER = LogManager.getLogger(EncryptorTest.class);

	public static void main(String[] args) throws Exception {
		UUID.randomUUID().toString();
		String password = "<ENCRYPTION_PASSWORD>";
		char[] charArray = password.toCharArray();
		StringBuffer passwordBuf = new StringBuffer();
		passwordBuf.append("{");
		// Each character code is multiplied by its 1-based position, so a character with code 65
		// at index 2 is printed as 195. Values are separated by commas, with no comma before the
		// first.
		for (int count = 0; count < charArray.length; count++) {
			int digit = charArray[count];
			digit *= (count+1);
			if (count > 0) {
				passwordBuf.append(",");
			}
			passwordBuf.append(digit);
		}
		passwordBuf.append("}");
		System.err.println("PASSWORD INT ARRAY : " + passwordBuf.toString());
		
		
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(password);

		Properties props = new Properties();
		props.put("cdconline.server.url", "https://server.example");
		props.put("cdconline.truststore.file", "eai.tss");
		props.put("cdconline.truststore.password", "<TRUSTSTORE_PASSWORD>");
		props.put("cdconline.certificate.file", "eai.kss");
		props.put("cdconline.certificate.password", "<CERTIFICATE_PASSWORD>");
				
		// The properties are serialized with Properties.store into a string first, so the whole
		// stored text is what gets encrypted and logged below, not the individual values.
		StringWriter sw = new StringWriter();
		props.store(sw, password );
		LOGGER.error("properties : " + props.stringPropertyNames());
		LOGGER.error("Encrypted properties : " + encryptor.encrypt(sw.toString()));

	}

}
