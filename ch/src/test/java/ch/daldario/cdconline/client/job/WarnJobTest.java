/*
 * Triggers the client's warn job directly through its scheduler and checks the tray tooltip that
 * the job leaves behind. A job listener registered once for the warn job key records how each run
 * ended. run() clears that record, triggers the job and pumps the display until the listener fills
 * it in. The tray's private toolTip field is read by reflection. One test checks the tooltip's
 * title and message, and the other checks that the same tooltip object is still in place after a
 * run with no session and after one with a 20-day-old session.
 */
package ch.daldario.cdconline.client.job;

import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.fail;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.data.Preferences;
import ch.daldario.cdconline.client.ui.tray.SystemTray;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

/**
 * The warn job, started through the scheduler: a tray warning when the last session is over a
 * month old, nothing otherwise.
 */
class WarnJobTest {

	private static final JobKey WARN_JOB = JobKey.jobKey("warnJob");

	/** The end of the last run: "ok" or the exception it ended with. */
	private static final AtomicReference<Object> ended = new AtomicReference<Object>();

	@BeforeAll
	static void startClient() throws Exception {
		// Preferences start with no last session, and each test sets one as it needs.
		ClientFixture.preferences(true, true, false, 8090, null, null, ClientFixture.martin());
		ClientFixture.startedClient(new SystemTray(ClientFixture.shell()));
		// The listener is matched only to the warn job's key, so runs of other jobs never set
		// ended.
		scheduler().getListenerManager().addJobListener(new JobListenerSupport() {
			@Override
			public String getName() {
				return "warnJobTest";
			}

			@Override
			public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
				// A null jobException means the run ended cleanly and is stored as "ok"; otherwise
				// the exception itself is kept, so the assertion in run() shows it.
				ended.set(jobException == null ? "ok" : jobException);
			}
		}, KeyMatcher.keyEquals(WARN_JOB));
	}

	@Test
	void warnsWhenTheLastSessionIsOverAMonthOld() throws Exception {
		// Forty days back is past the month limit, and the expected message embeds this date
		// formatted as dd.MM.yyyy HH:mm.
		Date lastSession = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
		ClientFixture.preferences(true, true, false, 8090, null, null, ClientFixture.martin()).setLastSession(lastSession);

		run();

		ToolTip toolTip = toolTip();
		assertEquals(getMessage("tray.lastsession.warn.title"), toolTip.getText());
		assertEquals(getMessage("tray.lastsession.warn.content", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(lastSession)), toolTip.getMessage());
	}

	@Test
	void noWarningBeforeTheFirstSessionNorAfterARecentOne() throws Exception {
		// The tooltip is captured before any run, so assertSame later shows that no new one was
		// made.
		ToolTip before = toolTip();
		Preferences preferences = ClientFixture.preferences(true, true, false, 8090, null, null, ClientFixture.martin());
		run();
		assertSame(before, toolTip());

		// Twenty days is under a month, so there is no warning here either.
		preferences.setLastSession(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20)));
		run();
		assertSame(before, toolTip());
	}

	/**
	 * Triggers the job and pumps the display until it has ended, which must be without exception.
	 */
	private static void run() throws Exception {
		// Clearing ended before the trigger makes the loop wait for this run, not react to the
		// last one's result.
		ended.set(null);
		scheduler().triggerJob(WARN_JOB);
		Display display = ClientFixture.DISPLAY;
		long end = System.currentTimeMillis() + 15000;
		while (ended.get() == null) {
			if (System.currentTimeMillis() > end) {
				fail("The warn job did not end");
			}
			// The job's effects reach the tray through the display, so this thread dispatches
			// events. A 100 ms timer wakes sleep() so the timeout check still runs when the queue
			// is empty.
			if (!display.readAndDispatch()) {
				display.timerExec(100, () -> {
				});
				display.sleep();
			}
		}
		assertEquals("ok", ended.get());
	}

	private static Scheduler scheduler() {
		return CdCOnlineClient.getEai().getApplicationContext().getBean(Scheduler.class);
	}

	private static ToolTip toolTip() throws Exception {
		// toolTip is private in SystemTray, so it is read by reflection from the client's tray
		// instance.
		Field field = SystemTray.class.getDeclaredField("toolTip");
		field.setAccessible(true);
		return (ToolTip) field.get(CdCOnlineClient.getTray());
	}
}
