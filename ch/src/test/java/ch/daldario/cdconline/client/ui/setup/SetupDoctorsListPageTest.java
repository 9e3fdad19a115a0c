/*
 * Drives the setup wizard by scripted clicks and waits until it reaches the doctors list page,
 * then checks how that list changes. Each test writes preferences through ClientFixture and builds
 * the wizard with ui. It then passes drive the wizard's open call and a script that presses
 * buttons by their message texts. Checks on the table run inside the script. Checks on stored
 * preferences run after drive returns. The helpers find widgets by walking every control of the
 * top shell, so they depend on the page layout, for example the help icon being the second child
 * beside the add button.
 */
package ch.daldario.cdconline.client.ui.setup;

import static ch.daldario.cdconline.client.Ui.act;
import static ch.daldario.cdconline.client.Ui.all;
import static ch.daldario.cdconline.client.Ui.checkBeside;
import static ch.daldario.cdconline.client.Ui.click;
import static ch.daldario.cdconline.client.Ui.drive;
import static ch.daldario.cdconline.client.Ui.fontsLeftByPaints;
import static ch.daldario.cdconline.client.Ui.press;
import static ch.daldario.cdconline.client.Ui.text;
import static ch.daldario.cdconline.client.Ui.topShell;
import static ch.daldario.cdconline.client.Ui.type;
import static ch.daldario.cdconline.client.Ui.ui;
import static ch.daldario.cdconline.client.Ui.waitForText;
import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.TrustCenterFixture;
import ch.daldario.cdconline.client.Ui;
import ch.daldario.cdconline.client.data.Preferences;
import ch.daldario.cdconline.data.AccountInformation;
import ch.qualario.swt.component.PlayskoolButton;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/**
 * The doctors list of the setup wizard: the admin's addition (five clicks on the help icon), its
 * refusals, the removal of a doctor and the writing of the preferences when the list is left.
 */
class SetupDoctorsListPageTest {

	@Test
	void adminAddsADoctorAndLeavingTheListWritesThePreferences() throws Exception {
		ClientFixture.preferences(false, false, true, 8090, null, null);
		new File(CdCOnlineClient.getEai().getBaseDirectory(), ".eaf").delete();
		SetupWizard wizard = ui(() -> new SetupWizard(ClientFixture.shell()));
		drive(wizard::open, () -> {
			click(getMessage("next"));
			waitForText(getMessage("setup.services.text"));
			// Checking the web service and pressing next leads to the web port page
			// (setup.serviceweb) and from there to the doctors list.
			checkBeside(getMessage("setup.services.web"));
			click(getMessage("next"));
			waitForText(getMessage("setup.serviceweb.text"));
			click(getMessage("next"));
			adminAdds("admin123", "dr.muller");
			click(getMessage("finish"));
			// The list starts empty, so waiting for this GLN proves the admin's addition put a row
			// in the table.
			waitForText("7601000000002");
			click(getMessage("next"));
			waitForText(getMessage("setup.end.text"));
			click(getMessage("finish"));
		});

		assertTrue(wizard.isSuccess());
		// A fresh Preferences is loaded from storage, so the GLN list proves the wizard wrote it
		// and did not merely keep it in memory.
		Preferences stored = new Preferences();
		stored.load();
		assertEquals(Arrays.asList("7601000000002"), stored.getGlns());
		assertTrue(TrustCenterFixture.recorded("installs.log").stream().anyMatch(line -> line.contains("U1002")));
	}

	@Test
	void refusedAdminAdditionsLeaveTheListUnchanged() throws Exception {
		// One account is configured, so the list starts with the single GLN 7601000000002 that
		// both refusals must leave alone.
		toDoctorsList(() -> {
			// A failed admin login, then cancel
			adminAdds("faux", "dr.martin");
			click(getMessage("finish"));
			waitForText(getMessage("registration.doctor.login.error.bad_credentials_admin.message"));
			click(getMessage("ok"));
			// The ok button closes only the error message; cancel then closes the admin dialog and
			// returns to the list.
			click(getMessage("cancel"));
			waitForText(getMessage("setup.doctors_list.text"));
			assertEquals(Arrays.asList("7601000000002"), glns());
			// A doctor already in the list
			adminAdds("admin123", "dr.muller");
			click(getMessage("finish"));
			waitForText(getMessage("error.registration_double.title"));
			click(getMessage("ok"));
			waitForText(getMessage("setup.doctors_list.text"));
			assertEquals(Arrays.asList("7601000000002"), glns());
		}, ClientFixture.muller());
	}

	@Test
	void removingADoctorAsksForConfirmation() throws Exception {
		// Two accounts are given, and the rows follow that order, so the first row is
		// 7601000000001, the one the yes below removes.
		toDoctorsList(() -> {
			selectFirstRow();
			waitForText(getMessage("setup.doctor.remove.text"));
			click(getMessage("no"));
			waitForText(getMessage("setup.doctors_list.text"));
			assertEquals(Arrays.asList("7601000000001", "7601000000002"), glns());
			selectFirstRow();
			waitForText(getMessage("setup.doctor.remove.text"));
			click(getMessage("yes"));
			waitForText(getMessage("setup.doctors_list.text"));
			assertEquals(Arrays.asList("7601000000002"), glns());
		}, ClientFixture.martin(), ClientFixture.muller());
	}

	/**
	 * Reconfigures a running client with the web service only and the given doctors, runs the script
	 * on its doctors list, then cancels.
	 */
	private static void toDoctorsList(Ui.Script script, AccountInformation... accounts) throws Exception {
		// The first flag is true here, and the script waits for the services page without a next
		// click, so the wizard opens straight on it.
		ClientFixture.preferences(true, false, true, 8090, null, null, accounts);
		SetupWizard wizard = ui(() -> new SetupWizard(ClientFixture.shell()));
		drive(wizard::open, () -> {
			waitForText(getMessage("setup.services.text"));
			click(getMessage("next"));
			waitForText(getMessage("setup.serviceweb.text"));
			click(getMessage("next"));
			waitForText(getMessage("setup.doctors_list.text"));
			script.run();
			// Cancel and its yes confirmation close the wizard, so each script ends on a closed
			// wizard and the changes are checked only in the table.
			click(getMessage("cancel"));
			click(getMessage("yes"));
		});
	}

	/**
	 * Opens the admin dialog by five clicks on the help icon beside the add button, and fills it in.
	 */
	private static void adminAdds(String adminPassword, String doctorLogin) throws Exception {
		waitForText(getMessage("setup.doctors_list.text"));
		Control help = ui(() -> {
			for (Control control : all(topShell())) {
				if (control instanceof PlayskoolButton && ((PlayskoolButton) control).getTitle().equals(getMessage("setup.doctors_list.button.add"))) {
					// Index 1 of the add button's parent children is taken as the help icon; if
					// the layout of that row changes, the presses go to another control.
					return control.getParent().getChildren()[1];
				}
			}
			throw new IllegalStateException("No add button");
		});
		// Five presses open the admin dialog.
		for (int click = 0; click < 5; click++) {
			press(help);
		}
		waitForText(getMessage("setup.doctor.admin.text"));
		// the empty password field and the buttons paint in fonts of their own
		assertEquals(0, fontsLeftByPaints(ui(() -> text(1))));
		assertEquals(0, fontsLeftByPaints(ui(() -> all(topShell()).stream().filter(c -> c instanceof PlayskoolButton).findFirst().get())));
		// Field 0 takes the admin user, field 1 the password (the field whose paint was just
		// checked), and field 2 the doctor's login.
		type(0, "admin");
		type(1, adminPassword);
		type(2, doctorLogin);
	}

	private static void selectFirstRow() {
		act(() -> {
			Table table = table();
			// In SWT, setSelection alone fires no Selection event, so notifyListeners stands in
			// for the user's click that opens the removal confirmation.
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, new Event());
		});
	}

	private static Table table() {
		// Takes the first Table of the top shell; get throws NoSuchElementException when the page
		// shows none.
		return (Table) all(topShell()).stream().filter(c -> c instanceof Table).findFirst().get();
	}

	private static List<String> glns() {
		// Column 2 of each row holds the GLN, read in row order into an unmodifiable list.
		return ui(() -> Arrays.stream(table().getItems()).map(item -> item.getText(2)).toList());
	}
}
