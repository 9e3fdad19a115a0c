/*
 * Checks that preferences written by one Preferences object come back intact when a new one reads
 * the encrypted .eaf file, and that an older file is upgraded when it is loaded. The first test
 * writes through create() and write(), loads into a fresh instance and compares every setting and
 * the second account field by field, then rewrites and reloads. The second test encrypts a version
 * 4.0.0 text by hand with the installation serial as the key and loads it twice. The first load
 * must record exactly one install declaration at the trust center, and the second must record none
 * while returning the settings that were filled in.
 */
package ch.daldario.cdconline.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.TrustCenterFixture;
import ch.daldario.cdconline.data.AccountInformation;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.Test;

/**
 * The preferences kept encrypted in .eaf, and their upgrade when a newer version is installed.
 */
class PreferencesTest {

	@Test
	void writtenPreferencesLoadBackFromTheEncryptedFile() throws Exception {
		AccountInformation martin = ClientFixture.martin();
		AccountInformation muller = ClientFixture.muller();
		Preferences written = new Preferences();
		// The arguments line up with the getters checked below: data folder, force, notify, notify
		// address, accounts, bill service off, web service on, and web port 8123.
		written.create("/data/factures", true, true, "cabinet@example.ch", Arrays.asList(martin, muller), false, true, 8123);
		written.write();
		// A login missing from the raw file text shows that the content is not stored as plain
		// text.
		assertFalse(FileUtils.readFileToString(new File(CdCOnlineClient.getEai().getBaseDirectory(), ".eaf"), "UTF-8").contains("dr.martin"));

		Preferences loaded = new Preferences();
		// A new instance proves the values come from the file, not from state shared with the
		// writer.
		assertTrue(loaded.exists());
		loaded.load();
		assertEquals("/data/factures", loaded.getDataDirectory());
		assertTrue(loaded.isForce());
		assertTrue(loaded.isNotify());
		assertEquals("cabinet@example.ch", loaded.getNotifyEmail());
		assertFalse(loaded.isServiceBillActive());
		assertTrue(loaded.isServiceWebActive());
		assertEquals(8123, loaded.getServiceWebPort());
		// The GLN list is derived from the accounts, in the order they were passed to create().
		assertEquals(Arrays.asList("7601000000001", "7601000000002"), loaded.getGlns());
		List<AccountInformation> accounts = loaded.getAccountInformations();
		assertEquals(2, accounts.size());
		// Index 1 is the second account passed to create(), and its eai field must carry the
		// running installation's serial.
		AccountInformation account = accounts.get(1);
		assertEquals(Arrays.asList("7601000000002", "U1002", "Anna", "Muller", "dr.muller", muller.getSubscriptionDate(), CdCOnlineClient.getEai().getSerial()),
				Arrays.asList(account.getGln(), account.getUid(), account.getFirstName(), account.getLastName(), account.getLogin(), account.getSubscriptionDate(), account.getEai()));
		// nor does the log show them
		assertFalse(FileUtils.readFileToString(new File(CdCOnlineClient.getEai().getBaseDirectory(), "log/cdconline.log"), "UTF-8").contains("dr.muller"));

		// without notification, no e-mail address is kept
		written.create("/data/factures", false, false, "cabinet@example.ch", Arrays.asList(martin), true, false, 8090);
		// Rewriting with notify false and reloading into the same instance checks that load()
		// replaces the earlier values instead of keeping the old address.
		written.write();
		loaded.load();
		assertFalse(loaded.isNotify());
		assertNull(loaded.getNotifyEmail());
	}

	@Test
	void olderPreferencesDeclareTheUsersOnceAndGetTheMissingSettings() throws Exception {
		AccountInformation muller = ClientFixture.muller();
		// This is the plain text of an older file: version 4.0.0, one account whose keys are
		// prefixed by its GLN, the subscription date in epoch milliseconds, and no service or port
		// settings.
		String text = "version=4.0.0\n"
				+ "data.directory=/data/factures\nforce=0\nnotify=0\n"
				+ "glns=7601000000002\n"
				+ "7601000000002.uid=U1002\n"
				+ "7601000000002.firstName=Anna\n"
				+ "7601000000002.lastName=Muller\n"
				+ "7601000000002.login=dr.muller\n"
				+ "7601000000002.subscriptionDate=" + muller.getSubscriptionDate().getTime() + "\n";
		// The installation serial is the password, so Preferences can decrypt the file on load as
		// it does its own .eaf.
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(CdCOnlineClient.getEai().getSerial());
		FileUtils.writeStringToFile(new File(CdCOnlineClient.getEai().getBaseDirectory(), ".eaf"), encryptor.encrypt(text), "UTF-8");
		// Counting the install lines first lets the test assert on the increase, not on a total
		// that other tests also add to.
		int declared = TrustCenterFixture.recorded("installs.log").size();

		Preferences preferences = new Preferences();
		preferences.load();
		List<String> installs = TrustCenterFixture.recorded("installs.log");
		assertEquals(declared + 1, installs.size());
		String declaration = installs.get(installs.size() - 1);
		// The declaration is tab-separated and holds the serial, the version and the bracketed
		// list of the account's uids.
		assertTrue(declaration.contains(CdCOnlineClient.getEai().getSerial() + "\t" + TrustCenterFixture.VERSION + "\t[U1002]"), declaration);

		Preferences next = new Preferences();
		next.load();
		// Loading the upgraded file again must not declare again, so the count stays at declared +
		// 1.
		assertEquals(declared + 1, TrustCenterFixture.recorded("installs.log").size());
		assertEquals(TrustCenterFixture.VERSION, next.getVersion());
		// The settings missing from the old text come back as bill on, web off and port 8090.
		assertTrue(next.isServiceBillActive());
		assertFalse(next.isServiceWebActive());
		assertEquals(8090, next.getServiceWebPort());
		assertEquals(Arrays.asList("U1002"), next.getUids());
	}
}
