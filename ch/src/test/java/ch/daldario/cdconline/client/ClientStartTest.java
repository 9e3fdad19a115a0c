package ch.daldario.cdconline.client;

import static ch.daldario.cdconline.client.Ui.act;
import static ch.daldario.cdconline.client.Ui.drive;
import static ch.daldario.cdconline.client.Ui.firstRunSetup;
import static ch.daldario.cdconline.client.Ui.ui;
import static ch.daldario.cdconline.client.Ui.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The program's start, as main runs it: the first run goes through the setup wizard before the
 * tray appears; the next run starts straight away with the saved preferences.
 */
class ClientStartTest {

	private static final File HOME = TrustCenterFixture.HOME;

	@Test
	void firstRunSetsUpThenLaterRunsStartWithTheSavedPreferences() throws Exception {
		// The first drive goes through the whole setup wizard before the tray appears.
		drive(ClientStartTest::main, quitting(() -> {
			firstRunSetup(new File(HOME, "factures").getPath(), "dr.muller", "muller123", 0, "7601000000002");
			waitUntilStarted();
		}));
		assertTrue(new File(HOME, ".cdconline/.eaf").isFile());
		// The setup declared the installation exactly once to the trust center.
		assertEquals(1, declarations().size());

		drive(ClientStartTest::main, quitting(() -> {
			waitUntilStarted();
			// No dialog is open, so the wizard was not shown again.
			assertNull(ui(Ui::topShell));
			assertEquals(Arrays.asList("7601000000002"), ui(() -> CdCOnlineClient.getPreferences().getGlns()));
		}));
		// Starting with the saved preferences adds no declaration.
		assertEquals(1, declarations().size());
	}

	private static void main() {
		try {
			CdCOnlineClient.main(new String[0]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Once main has its display and shell, the script, then quit from the tray whatever the
	 * script's outcome, so main returns. Ui.display() may return the display while it is still
	 * being made (syncExec fails then): main's new shell shows it is complete.
	 */
	private static Ui.Script quitting(Ui.Script script) {
		return () -> {
			// Gives main at most 15 seconds to make its display and shell.
			long end = System.currentTimeMillis() + 15000;
			Shell shell;
			// A shell left by ClientFixture or by an earlier run is disposed or on another
			// display, so the loop waits for this run's own shell.
			while ((shell = CdCOnlineClient.shell) == null || shell.isDisposed() || shell.getDisplay() != Ui.display()) {
				assertTrue(System.currentTimeMillis() < end, "main made no shell");
				Thread.sleep(20);
			}
			try {
				script.run();
			} finally {
				// The quit is posted without waiting, and always, so main returns and drive's join
				// ends even when the script failed.
				act(CdCOnlineClient::quit);
			}
		};
	}

	private static void waitUntilStarted() throws InterruptedException {
		// Both values are read on the display thread.
		waitUntil("the start", () -> ui(() -> CdCOnlineClient.isStarted() && CdCOnlineClient.getTray() != null));
	}

	private static List<String> declarations() throws Exception {
		return TrustCenterFixture.recorded("installs.log");
	}
}
