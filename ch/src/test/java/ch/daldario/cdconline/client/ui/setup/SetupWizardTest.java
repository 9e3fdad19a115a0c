/*
 * Drives the setup wizard through complete runs with the shared Ui helpers and checks the results.
 * The checks cover a first run, the cancel confirmation, the web port field and a reconfiguration
 * opened from the tray menu. The tests that open the wizard build it with ui and run it with
 * drive, which takes the open call and a script of clicks and waits. After drive returns, the
 * results are checked through reloaded Preferences, the logs recorded by TrustCenterFixture, and
 * the state of the shell, menu and server. The last test starts a whole client on a free port and
 * always stops its server in finally.
 */
package ch.daldario.cdconline.client.ui.setup;

import static ch.daldario.cdconline.client.Ui.checkBeside;
import static ch.daldario.cdconline.client.Ui.click;
import static ch.daldario.cdconline.client.Ui.drive;
import static ch.daldario.cdconline.client.Ui.firstRunSetup;
import static ch.daldario.cdconline.client.Ui.type;
import static ch.daldario.cdconline.client.Ui.ui;
import static ch.daldario.cdconline.client.Ui.waitForText;
import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.TrustCenterFixture;
import ch.daldario.cdconline.client.Ui;
import ch.daldario.cdconline.client.data.Preferences;
import ch.daldario.cdconline.client.ui.tray.SystemTray;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The setup wizard: a first run page by page down to the written preferences and the declaration
 * of the install, its cancel confirmation, the web port rule and the reconfiguration from the tray.
 */
class SetupWizardTest {

	@Test
	void firstRunRegistersADoctorWithContractsAndWritesThePreferences() throws Exception {
		ClientFixture.preferences(false, true, false, 8090, null, null);
		new File(CdCOnlineClient.getEai().getBaseDirectory(), ".eaf").delete();
		File dataDirectory = new File(ClientFixture.HOME, "factures");
		SetupWizard wizard = ui(() -> new SetupWizard(ClientFixture.shell()));
		// firstRunSetup scripts every page of a first run, from the data folder and the doctor's
		// login to the GLN chosen.
		drive(wizard::open, () -> firstRunSetup(dataDirectory.getPath(), "dr.martin", "martin123", 2, "7601000000001"));

		assertTrue(wizard.isSuccess());
		Preferences stored = new Preferences();
		stored.load();
		assertEquals(Arrays.asList("7601000000001"), stored.getGlns());
		assertEquals(dataDirectory.getPath(), stored.getDataDirectory());
		// The install and the accepted general conditions must both be recorded under the account
		// id U1001.
		assertTrue(TrustCenterFixture.recorded("installs.log").stream().anyMatch(line -> line.contains("U1001")));
		assertTrue(TrustCenterFixture.recorded("contracts.log").stream().anyMatch(line -> line.contains("U1001") && line.contains("Conditions générales")));
	}

	@Test
	void cancelAsksForConfirmation() throws Exception {
		ClientFixture.preferences(false, true, false, 8090, null, null);
		SetupWizard wizard = ui(() -> new SetupWizard(ClientFixture.shell()));
		drive(wizard::open, () -> {
			waitForText(getMessage("setup.welcome.text"));
			click(getMessage("cancel"));
			waitForText(getMessage("setup.cancel.text"));
			// No must bring back the welcome page, which shows the wizard stayed open; only the
			// second cancel's yes ends it.
			click(getMessage("no"));
			waitForText(getMessage("setup.welcome.text"));
			click(getMessage("cancel"));
			waitForText(getMessage("setup.cancel.text"));
			click(getMessage("yes"));
		});

		// The shell is disposed and isSuccess is false, so cancelling closes the wizard without
		// success.
		assertTrue(ui(() -> wizard.getShell().isDisposed()));
		assertFalse(wizard.isSuccess());
	}

	@Test
	void webServiceOnlyLeadsToThePortPageWhichAcceptsPortsUpTo65535() throws Exception {
		ClientFixture.preferences(false, true, false, 8090, null, null);
		SetupWizard wizard = ui(() -> new SetupWizard(ClientFixture.shell()));
		drive(wizard::open, () -> {
			click(getMessage("next"));
			waitForText(getMessage("setup.services.text"));
			checkBeside(getMessage("setup.services.web"));
			click(getMessage("next"));
			waitForText(getMessage("setup.serviceweb.text"));
			// 65535 is the highest valid port, 65536 is one above it and abc is not a number; only
			// the first may enable next, and the port is the failure message.
			for (String port : new String[] { "65535", "65536", "abc" }) {
				type(0, port);
				assertEquals(port.equals("65535"), ui(() -> wizard.getNextButton().isEnabled()), port);
			}
			click(getMessage("cancel"));
			click(getMessage("yes"));
		});
	}

	@Test
	void reconfigurationFromTheTrayStartsTheWebService() throws Exception {
		int port;
		// Binding port 0 makes the OS pick a free port, and closing the socket at the end of the
		// try frees it for the client to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File dataDirectory = new File(ClientFixture.HOME, "factures");
		ClientFixture.preferences(true, true, false, port, dataDirectory, null, ClientFixture.martin());
		TestTray tray = new TestTray(ClientFixture.shell());
		ClientFixture.startedClient(tray);
		// The item is taken before the run because finish replaces it: the old one must end
		// disposed and a new one must exist.
		MenuItem configuration = configurationItem(tray.menu());
		try {
			// Firing Selection on the menu item opens the wizard as a user's click on it would.
			drive(() -> configuration.notifyListeners(SWT.Selection, new Event()), () -> {
				waitForText(getMessage("setup.services.text"));
				checkBeside(getMessage("setup.services.web"));
				click(getMessage("next"));
				waitForText(getMessage("setup.folder.text"));
				// The folder page must be prefilled with the stored data directory, as the port
				// page must be with the stored port below.
				assertEquals(dataDirectory.getPath(), firstText());
				click(getMessage("next"));
				waitForText(getMessage("setup.validation.text"));
				click(getMessage("next"));
				waitForText(getMessage("setup.notification.text"));
				click(getMessage("next"));
				waitForText(getMessage("setup.serviceweb.text"));
				assertEquals(Integer.toString(port), firstText());
				click(getMessage("next"));
				waitForText("7601000000001");
				click(getMessage("next"));
				waitForText(getMessage("setup.end.text"));
				click(getMessage("finish"));
			});

			assertTrue(configuration.isDisposed());
			assertNotNull(configurationItem(tray.menu()));
			assertTrue(CdCOnlineClient.getServer().isStarted());
		} finally {
			// Runs even when an assertion fails, so the started server does not outlive the test.
			CdCOnlineClient.getServer().stop();
		}
	}

	private static String firstText() {
		// Takes the first Text of the top shell, the field of the current page.
		return ui(() -> ((Text) Ui.all(Ui.topShell()).stream().filter(c -> c instanceof Text).findFirst().get()).getText());
	}

	private static MenuItem configurationItem(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(getMessage("tray.menu.configuration"))) {
				return item;
			}
		}
		// Null when no item has the configuration text; the assertNotNull above relies on this.
		return null;
	}

	/** The tray of the running client, its menu made reachable. */
	private static class TestTray extends SystemTray {

		TestTray(Shell shell) {
			super(shell);
		}

		Menu menu() {
			// menu is inherited from SystemTray, and since this class sits in another package it
			// must be protected or public there.
			return menu.getMenu();
		}
	}
}
