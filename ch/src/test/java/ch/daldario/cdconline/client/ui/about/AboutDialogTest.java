/*
 * Drives the About dialog through Ui.drive. The script waits for the version text and presses the
 * logo, the first label that carries an image, four times, then checks that no developer dialog
 * has opened. A fifth press must open it. Pressing its debug box twice must switch both the
 * client's debug flag and the Preferences logger's debug level on, then off. Closing the developer
 * dialog brings the About dialog back on top, and closing that one disposes its shell.
 */
package ch.daldario.cdconline.client.ui.about;

import static ch.daldario.cdconline.client.Ui.all;
import static ch.daldario.cdconline.client.Ui.checkBeside;
import static ch.daldario.cdconline.client.Ui.click;
import static ch.daldario.cdconline.client.Ui.drive;
import static ch.daldario.cdconline.client.Ui.press;
import static ch.daldario.cdconline.client.Ui.texts;
import static ch.daldario.cdconline.client.Ui.topShell;
import static ch.daldario.cdconline.client.Ui.ui;
import static ch.daldario.cdconline.client.Ui.waitForText;
import static ch.daldario.cdconline.client.Ui.waitUntil;
import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.TrustCenterFixture;
import ch.daldario.cdconline.client.data.Preferences;

import org.apache.logging.log4j.LogManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

/**
 * The About dialog, and the developer dialog behind five clicks on its logo.
 */
class AboutDialogTest {

	@Test
	void fiveClicksOnTheLogoOpenTheDeveloperDialogThatTogglesTheDebugLog() throws Exception {
		ClientFixture.preferences(true, true, false, 8090, ClientFixture.HOME, null, ClientFixture.martin());
		AboutDialog about = new AboutDialog(ClientFixture.shell());
		drive(about::open, () -> {
			waitForText(TrustCenterFixture.VERSION);
			Control logo = ui(() -> all(topShell()).stream().filter(c -> c instanceof Label && ((Label) c).getImage() != null).findFirst().get());
			for (int click = 0; click < 4; click++) {
				press(logo);
			}
			// After four presses the About shell must still be on top, with no debug option
			// showing.
			assertFalse(ui(() -> topShell() != about.getShell() || texts(topShell()).contains(getMessage("devmode.debug"))));
			press(logo);
			waitForText(getMessage("devmode.debug"));
			// Debug starts off in both places before the box is pressed.
			assertFalse(ui(() -> CdCOnlineClient.isDebugMode() || debugLogged()));
			checkBeside(getMessage("devmode.debug"));
			// The box is pressed through an async mouse-down, so the state is polled until it
			// changes, not read at once.
			waitUntil("debug mode on", () -> ui(() -> CdCOnlineClient.isDebugMode() && debugLogged()));
			checkBeside(getMessage("devmode.debug"));
			waitUntil("debug mode off", () -> ui(() -> !CdCOnlineClient.isDebugMode() && !debugLogged()));
			click(getMessage("close"));
			// The About dialog must be back on top before the second Close, or the click could
			// land on the closing developer dialog.
			waitUntil("about dialog on top", () -> ui(() -> topShell() == about.getShell()));
			click(getMessage("close"));
		});
		assertTrue(about.getShell().isDisposed());
	}

	private static boolean debugLogged() {
		return LogManager.getLogger(Preferences.class).isDebugEnabled();
	}
}
