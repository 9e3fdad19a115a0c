package ch.daldario.cdconline.client.ui.setup;

import static ch.daldario.cdconline.client.Ui.act;
import static ch.daldario.cdconline.client.Ui.checkBeside;
import static ch.daldario.cdconline.client.Ui.click;
import static ch.daldario.cdconline.client.Ui.drive;
import static ch.daldario.cdconline.client.Ui.type;
import static ch.daldario.cdconline.client.Ui.ui;
import static ch.daldario.cdconline.client.Ui.waitForText;
import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.data.Preferences;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The setup wizard of a first run, page by page, down to the written preferences and the
 * declaration of the install at the trust center.
 */
class SetupWizardTest {

	@Test
	void firstRunRegistersADoctorWithContractsAndWritesThePreferences() throws Exception {
		ClientFixture.preferences(false, true, false, 8090, null, null);
		new File(CdCOnlineClient.getEai().getBaseDirectory(), ".eaf").delete();
		File dataDirectory = new File(ClientFixture.HOME, "factures");
		SetupWizard wizard = ui(() -> new SetupWizard(ClientFixture.shell()));
		drive(wizard::open, () -> {
			waitForText(getMessage("setup.welcome.text"));
			click(getMessage("next"));
			waitForText(getMessage("setup.services.text"));
			checkBeside(getMessage("setup.services.bill"));
			click(getMessage("next"));
			waitForText(getMessage("setup.folder.text"));
			type(0, dataDirectory.getPath());
			act(() -> wizard.getNextButton().setEnabled(true));
			click(getMessage("next"));
			waitForText(getMessage("setup.validation.text"));
			click(getMessage("next"));
			waitForText(getMessage("setup.notification.text"));
			click(getMessage("next"));
			waitForText(getMessage("setup.doctors_list.text"));
			click(getMessage("setup.doctors_list.button.add"));
			waitForText(getMessage("registration.doctor.login.text"));
			type(0, "dr.martin");
			type(1, "martin123");
			click(getMessage("next"));
			for (int contract = 0; contract < 2; contract++) {
				waitForText(getMessage("registration.doctor.contract.text"));
				checkBeside(getMessage("registration.doctor.contract.check"));
				click(getMessage("next"));
			}
			waitForText(getMessage("registration.doctor.end.text"));
			click(getMessage("finish"));
			waitForText("7601000000001");
			click(getMessage("next"));
			waitForText(getMessage("setup.end.text"));
			click(getMessage("finish"));
		});

		assertTrue(wizard.isSuccess());
		Preferences stored = new Preferences();
		stored.load();
		assertEquals(Arrays.asList("7601000000001"), stored.getGlns());
		assertEquals(dataDirectory.getPath(), stored.getDataDirectory());
		assertTrue(ClientFixture.recorded("installs.log").stream().anyMatch(line -> line.contains("U1001")));
		assertTrue(ClientFixture.recorded("contracts.log").stream().anyMatch(line -> line.contains("U1001") && line.contains("Conditions générales")));
	}
}
