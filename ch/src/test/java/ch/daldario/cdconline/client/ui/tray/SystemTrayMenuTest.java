/*
 * Builds SystemTrayMenu directly on preferences written by ClientFixture and compares the texts of
 * its items, in order, with an expected list. Each list comes from the items helper, which turns
 * each separator into "-". The first test also reads the Quartz scheduler to predict the next-send
 * line.
 */
package ch.daldario.cdconline.client.ui.tray;

import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.data.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/**
 * The tray menu: the send/receive items only with the bill service; the data folder item only
 * on macOS and Windows, so never here (Linux).
 */
class SystemTrayMenuTest {

	@Test
	void withTheBillServiceTheMenuShowsTheSessionsAndTheSendItems() throws Exception {
		Preferences preferences = ClientFixture.preferences(true, true, false, 8090, ClientFixture.HOME, null, ClientFixture.martin());
		// The last send is set to a fixed time, so the expected item can hold the same text
		// formatted with the same pattern.
		Date lastSend = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("03.02.2025 14:05");
		preferences.setLastSendDataJob(lastSend);
		Scheduler scheduler = CdCOnlineClient.getEai().getApplicationContext().getBean(Scheduler.class);
		// The next fire time comes from the first trigger of the sendReceiveDataJob job; get(0)
		// throws when the job has no trigger.
		Date next = scheduler.getTriggersOfJob(JobKey.jobKey("sendReceiveDataJob")).get(0).getNextFireTime();

		SystemTrayMenu menu = new SystemTrayMenu(ClientFixture.shell());
		assertEquals(Arrays.asList(
				getMessage("tray.menu.lastsession", getMessage("never")),
				getMessage("tray.menu.senddata.last", "03.02.2025 14:05"),
				getMessage("tray.menu.senddata.next", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(next)),
				getMessage("tray.menu.senddata.now"),
				getMessage("tray.menu.reports"),
				"-",
				getMessage("tray.menu.configuration"),
				"-",
				getMessage("tray.menu.about"),
				getMessage("tray.menu.quit")), items(menu));
		// The menu is disposed so its SWT resources do not outlive the test.
		menu.dispose();
	}

	@Test
	void withoutTheBillServiceOnlyConfigurationAboutAndQuitRemain() throws Exception {
		ClientFixture.preferences(true, false, true, 8090, ClientFixture.HOME, null, ClientFixture.martin());
		SystemTrayMenu menu = new SystemTrayMenu(ClientFixture.shell());
		assertEquals(Arrays.asList(getMessage("tray.menu.configuration"), "-", getMessage("tray.menu.about"), getMessage("tray.menu.quit")), items(menu));
		menu.dispose();
	}

	/** The texts of the menu items, "-" for a separator. */
	private static List<String> items(SystemTrayMenu menu) {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getMenu().getItems()) {
			// A separator is told apart by its SEPARATOR style bit, since its text is not used.
			texts.add((item.getStyle() & SWT.SEPARATOR) != 0 ? "-" : item.getText());
		}
		return texts;
	}
}
