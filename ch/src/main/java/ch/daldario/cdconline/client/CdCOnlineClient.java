package ch.daldario.cdconline.client;

import ch.daldario.cdconline.client.data.Eai;
import ch.daldario.cdconline.client.data.Preferences;
import ch.daldario.cdconline.client.ui.setup.SetupWizard;
import ch.daldario.cdconline.client.ui.tray.SystemTray;
import ch.daldario.cdconline.client.web.JettyServer;

import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The program's start: sets up the installation, the preferences (through the setup wizard on the
 * first run), the tray and the local web service, then runs the SWT loop until quit.
 */
public class CdCOnlineClient {

	private static final Logger LOGGER = LogManager.getLogger(CdCOnlineClient.class);

	/** The Quartz job that sends and receives the documents. */
	protected static final JobKey SEND_RECEIVE_DATA_JOB = JobKey.jobKey("sendReceiveDataJob");

	/**
	 * Static so that Preferences, the tray and the web code reach them through the getters. Each
	 * stays null until main() assigns it.
	 */
	protected static Eai eai;
	protected static Preferences preferences;
	protected static SystemTray tray;
	protected static JettyServer server;
	protected static Shell shell;
	protected static boolean started = false;
	protected static boolean debugMode = false;

	public static void main(String[] args) throws Exception {
		Display display = new Display();
		shell = new Shell(display);

		// Eai must be initialized before Preferences is touched, because the preferences file
		// lives under its base directory and is encrypted with its serial.
		eai = new Eai();
		eai.init();

		preferences = new Preferences();
		if (preferences.exists()) {
			preferences.load();
		} else {
			SetupWizard setupWizard = new SetupWizard(shell);
			setupWizard.open();
			if (!setupWizard.isSuccess()) {
				LOGGER.info("Setup was not completed. Ending.");
				// At this point tray and server are still null, which quit() checks before using
				// them.
				quit();
				display.dispose();
				return;
			}
		}

		tray = new SystemTray(shell);
		server = new JettyServer();
		// The server object exists even when the web service is off. Only start() depends on the
		// preference.
		if (preferences.isServiceWebActive()) {
			server.start();
		}
		// Set only after the server has been started, so isStarted() is false during setup.
		started = true;
		LOGGER.info("CdC Online client {} started.", eai.getVersion());

		// Runs until quit() disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Stops the web service and the scheduler, removes the tray icon and ends the SWT loop.
	 */
	public static void quit() {
		started = false;
		// Server is null when setup was cancelled, and it is stopped only if it was started.
		if (server != null && server.isStarted()) {
			server.stop();
		}
		((ConfigurableApplicationContext) eai.getApplicationContext()).close();
		if (tray != null) {
			tray.dispose();
		}
		// Disposing the shell ends the event loop in main().
		shell.dispose();
	}

	/**
	 * @return the next fire time of the send/receive job, null when it has none
	 */
	public static Date getNextSendDataJobDate() {
		Date next = null;
		try {
			// With several triggers the earliest next fire time wins. Triggers whose next fire
			// time is null are skipped.
			for (Trigger trigger : getScheduler().getTriggersOfJob(SEND_RECEIVE_DATA_JOB)) {
				Date fireTime = trigger.getNextFireTime();
				if (fireTime != null && (next == null || fireTime.before(next))) {
					next = fireTime;
				}
			}
		} catch (SchedulerException e) {
			// The error is only logged, and the method returns null or the earliest time found so
			// far.
			LOGGER.error("Failed to read the next send data job date", e);
		}
		return next;
	}

	public static void startSendDataJobNow() throws SchedulerException {
		// Fires the job once, right away, apart from its triggers' schedule.
		getScheduler().triggerJob(SEND_RECEIVE_DATA_JOB);
	}

	protected static Scheduler getScheduler() {
		return eai.getApplicationContext().getBean(Scheduler.class);
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Switches the program's log level between DEBUG and INFO.
	 */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
		// Only loggers under "ch" change level. Others keep their configured level.
		Configurator.setLevel("ch", debug ? Level.DEBUG : Level.INFO);
		LOGGER.info("Debug mode {}", debug ? "on" : "off");
	}

	public static Eai getEai() {
		return eai;
	}

	public static Preferences getPreferences() {
		return preferences;
	}

	public static boolean isStarted() {
		return started;
	}

	public static SystemTray getTray() {
		return tray;
	}

	public static JettyServer getServer() {
		return server;
	}
}
