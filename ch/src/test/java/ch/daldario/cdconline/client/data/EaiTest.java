package ch.daldario.cdconline.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.TrustCenterFixture;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The installation's identity: the folders and the encrypted .eai of the first start, read back
 * by the later ones, and the version of the installation record.
 */
class EaiTest {

	@Test
	void firstStartCreatesTheFoldersAndASerialThatLaterStartsReadBack() throws Exception {
		// Lies under the temporary home set by TrustCenterFixture.
		File base = new File(ClientFixture.HOME, ".cdconline");
		Eai eai = CdCOnlineClient.getEai();
		assertEquals(base.getPath(), eai.getBaseDirectory());
		for (String folder : new String[] { "send", "receive", "reports", "error", "archive", "log" }) {
			assertTrue(new File(base, folder).isDirectory(), folder);
		}
		assertTrue(new File(base, ".eai").isFile());
		// The serial must be a UUID in canonical form: parsing and printing it gives it back
		// unchanged.
		assertEquals(eai.getSerial(), UUID.fromString(eai.getSerial()).toString());
		assertEquals(TrustCenterFixture.VERSION, eai.getVersion());
		// the settings of eai.ess reach the system properties
		assertEquals("eai.tss", System.getProperty("cdconline.truststore.file"));

		// a later start (the first one's context closed, as quit does)
		((ConfigurableApplicationContext) eai.getApplicationContext()).close();
		// The new Eai must read the serial from the .eai file the first one wrote rather than make
		// a new one.
		Eai again = new Eai();
		again.init();
		assertEquals(eai.getSerial(), again.getSerial());
		assertEquals(TrustCenterFixture.VERSION, again.getVersion());
	}
}
