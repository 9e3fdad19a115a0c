package ch.daldario.cdconline.client.ui.setup.registration;

import static ch.daldario.cdconline.client.Ui.click;
import static ch.daldario.cdconline.client.Ui.drive;
import static ch.daldario.cdconline.client.Ui.fontsLeftByPaints;
import static ch.daldario.cdconline.client.Ui.text;
import static ch.daldario.cdconline.client.Ui.type;
import static ch.daldario.cdconline.client.Ui.ui;
import static ch.daldario.cdconline.client.Ui.waitForText;
import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.daldario.cdconline.client.ClientFixture;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The refusals of the doctor registration, against the stand-in trust center: each login status has
 * its dialog and keeps the login page, a login already in the list is refused before the server is
 * asked, and cancelling leaves no account.
 */
class RegisterWizardTest {

	@Test
	void refusedLoginsShowTheirDialogAndCancelLeavesNoAccount() throws Exception {
		RegisterWizard wizard = open();
		// Each case is a login, a password and the status key that names the expected title and
		// message.
		String[][] cases = {
			{ "dr.muller", "faux", "bad_credentials" },
			{ "dr.bloque", "bloque123", "bad_account" },
			{ "dr.refuse", "refuse123", "not_allowed" },
		};
		drive(wizard::open, () -> {
			for (String[] login : cases) {
				waitForText(getMessage("registration.doctor.login.text"));
				type(0, login[0]);
				type(1, login[1]);
				click(getMessage("next"));
				waitForText(getMessage("registration.doctor.login.error." + login[2] + ".title"));
				waitForText(getMessage("registration.doctor.login.error." + login[2] + ".message"));
				// After ok, the login page must show again, and the next round waits for it.
				click(getMessage("ok"));
			}
			waitForText(getMessage("registration.doctor.login.text"));
			click(getMessage("cancel"));
		});

		// Cancelling after refusals only must leave no account and no success.
		assertNull(wizard.getAccountInformation());
		assertFalse(wizard.isSuccess());
	}

	@Test
	void aLoginAlreadyInTheListIsRefusedBeforeAskingTheServer() throws Exception {
		RegisterWizard wizard = open();
		drive(wizard::open, () -> {
			waitForText(getMessage("registration.doctor.login.text"));
			// A wrong password: asked, the server would answer with bad credentials.
			type(0, "dr.martin");
			type(1, "faux");
			// the password field paints in one font of its own
			assertEquals(0, fontsLeftByPaints(ui(() -> text(1))));
			// This login is already in the existing list set by open(), so the duplicate error
			// comes instead of bad credentials.
			click(getMessage("next"));
			waitForText(getMessage("error.registration_double.title"));
			click(getMessage("ok"));
			waitForText(getMessage("registration.doctor.login.text"));
			click(getMessage("cancel"));
		});
	}

	private static RegisterWizard open() {
		RegisterWizard wizard = ui(() -> new RegisterWizard(ClientFixture.shell()));
		// Wrapped in an ArrayList because Arrays.asList gives a fixed-size list that rejects add.
		wizard.setExistingInformations(new ArrayList<>(Arrays.asList(ClientFixture.martin())));
		return wizard;
	}
}
