package ch.daldario.cdconline.client;

import ch.daldario.cdconline.client.data.Eai;
import ch.daldario.cdconline.client.data.Preferences;
import ch.daldario.cdconline.client.ui.tray.SystemTray;
import ch.daldario.cdconline.client.web.JettyServer;
import ch.daldario.cdconline.data.AccountInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.quartz.JobKey;

/**
 * Sets the client up once per test JVM as CdCOnlineClient.main does, against the stand-ins of
 * TrustCenterFixture: Eai.init() with its Spring context, the hidden main shell and the display of
 * the test thread. The scheduled triggers are paused, so only the tests start the jobs.
 */
public class ClientFixture {

	/**
	 * Reading TrustCenterFixture's fields first runs its static block, so user.home and the server
	 * settings are in place before Eai.init() below reads them.
	 */
	public static final File HOME = TrustCenterFixture.HOME;
	public static final File WORK = TrustCenterFixture.WORK;
	public static final Display DISPLAY;

	static {
		try {
			// Display.getDefault() makes the display on the thread that first loads this class.
			// That thread must be the one that later pumps DISPLAY.
			DISPLAY = Display.getDefault();
			CdCOnlineClient.shell = new Shell(DISPLAY);
			CdCOnlineClient.eai = new Eai();
			CdCOnlineClient.eai.init();
			// The scheduled triggers are paused, so the jobs run only when a test starts them
			// itself.
			CdCOnlineClient.getScheduler().pauseJob(CdCOnlineClient.SEND_RECEIVE_DATA_JOB);
			CdCOnlineClient.getScheduler().pauseJob(JobKey.jobKey("warnJob"));
		} catch (Exception e) {
			// If setup fails, loading the class fails; every later use of it then fails with
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Shell shell() {
		return CdCOnlineClient.shell;
	}

	/**
	 * Creates, writes and installs the preferences of a configured client; started tells whether
	 * the client counts as running.
	 */
	public static Preferences preferences(boolean started, boolean bill, boolean web, int port, File dataDirectory, String email, AccountInformation... accounts) throws Exception {
		Preferences preferences = new Preferences();
		// Notification is on exactly when an e-mail is given, and force is always off. The
		// accounts are copied into a growable list.
		preferences.create(dataDirectory == null ? null : dataDirectory.getPath(), false, email != null, email, new ArrayList<AccountInformation>(Arrays.asList(accounts)), bill, web, port);
		preferences.write();
		// Replaces whatever preferences an earlier test installed.
		CdCOnlineClient.preferences = preferences;
		CdCOnlineClient.started = started;
		return preferences;
	}

	/**
	 * Gives the running client its tray and its web server (not started), as CdCOnlineClient.main
	 * does after the preferences.
	 */
	public static void startedClient(SystemTray tray) {
		CdCOnlineClient.tray = tray;
		CdCOnlineClient.server = new JettyServer();
	}

	/**
	 * An account of the stand-in's data, as the doctors list keeps it.
	 */
	public static AccountInformation account(String gln, String uid, String firstName, String lastName, String login) {
		AccountInformation account = new AccountInformation();
		account.setGln(gln);
		account.setUid(uid);
		account.setFirstName(firstName);
		account.setLastName(lastName);
		account.setLogin(login);
		// The date is the current time, so each call gives its own date.
		account.setSubscriptionDate(new Date());
		return account;
	}

	public static AccountInformation martin() {
		return account("7601000000001", "U1001", "Pierre", "Martin", "dr.martin");
	}

	public static AccountInformation muller() {
		return account("7601000000002", "U1002", "Anna", "Muller", "dr.muller");
	}
}
