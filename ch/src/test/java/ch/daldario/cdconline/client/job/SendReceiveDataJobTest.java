/*
 * Runs the send/receive job end to end against the trust center and transfer fixtures, then checks
 * the files it moved, the session lines it recorded, and the report and mail it produced. Each
 * test writes its invoices into a fresh temporary data folder. run() points newly installed
 * preferences at that folder, starts the job and pumps the SWT display until the preferences carry
 * a last-run stamp. The session start that run() returns names the archive and error subfolders
 * and the report file, which ties the assertions to that one run. The client is started once for
 * the class with its tray, and the send folder is emptied before each test.
 */
package ch.daldario.cdconline.client.job;

import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;
import ch.daldario.cdconline.client.TrustCenterFixture;
import ch.daldario.cdconline.client.ui.tray.SystemTray;
import ch.qualario.common.SpringHelper;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The send/receive job as the tray's "send now" starts it, against the stand-in trust center and
 * transfer API; the job listener's stamp tells that a run has ended well.
 */
class SendReceiveDataJobTest {

	private static final String EMAIL = "medecin@example.ch";

	@BeforeAll
	static void startClient() throws Exception {
		// One configured doctor and no data folder yet; run() installs preferences again with each
		// test's folder.
		ClientFixture.preferences(true, true, false, 8090, null, EMAIL, ClientFixture.martin());
		ClientFixture.startedClient(new SystemTray(ClientFixture.shell()));
	}

	@BeforeEach
	void emptySendFolder() throws Exception {
		// Emptying the send folder keeps one test's leftovers from being sent by the next.
		FileUtils.cleanDirectory(base("send"));
	}

	@Test
	void sendsTheInvoicesOfConfiguredDoctorsAndReportsTheSession() throws Exception {
		File data = dataFolder();
		// This invoice gets cdc_login and cdc_pass attributes that must not reach the uploaded
		// copy, the second belongs to a doctor who is not configured, and the third is cut-off
		// XML.
		FileUtils.writeStringToFile(new File(data, "invoice_450.xml"),
				invoice("invoice_450.xml").replace("<invoice:request ", "<invoice:request cdc_login=\"x\" cdc_pass=\"y\" "), UTF_8);
		FileUtils.writeStringToFile(new File(data, "invoice_500.xml"), invoice("invoice_500.xml"), UTF_8);
		FileUtils.writeStringToFile(new File(data, "malformed.xml"), "<invoice:request><invoice:payload>", UTF_8);

		Date start = run(data);

		// Archive and error subfolders are named by the session start to the minute, so formatting
		// the same Date with yyyy_MM_dd-HH_mm rebuilds the name.
		String session = new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(start);
		String sent = FileUtils.readFileToString(new File(ClientFixture.WORK, "transfer/invoice_450.xml"), UTF_8);
		assertTrue(sent.contains("INV-450-1"));
		assertFalse(sent.contains("cdc_"));
		assertTrue(new File(base("archive/" + session), "invoice_450.xml").isFile());
		assertTrue(new File(base("error/" + session), "malformed.xml").isFile());
		// a doctor not configured: the invoice is not sent again on every run
		assertTrue(new File(base("error/" + session), "invoice_500.xml").isFile());
		// Every file leaves the data folder, either to archive or to error.
		assertArrayEquals(new String[0], data.list());

		String serial = CdCOnlineClient.getEai().getSerial();
		// Session lines are tab-separated, and field 4, the start instant, selects this run's
		// lines. Fields 1, 2, 6 and 7 are kept: serial, uid and two counts, expected as a
		// session-wide line with a null uid (1 sent, 2 errors) and one line for the configured
		// doctor (1 sent, 0 errors).
		List<String> sessions = TrustCenterFixture.recorded("sessions.log").stream()
				.map(line -> line.split("\t"))
				.filter(fields -> fields[4].equals(start.toInstant().toString()))
				.map(fields -> fields[1] + " " + fields[2] + " " + fields[6] + " " + fields[7])
				.collect(Collectors.toList());
		assertEquals(Arrays.asList(serial + " null 1 2", serial + " U1001 1 0"), sessions);

		// The report's file name is the mail subject, and the mail fixture writes each mail as a
		// .txt file that starts with recipient and subject lines.
		String report = report(start, 1, 2).getName();
		File[] mails = new File(ClientFixture.WORK, "outbox").listFiles((dir, name) -> name.endsWith(".txt"));
		assertTrue(Arrays.stream(mails).anyMatch(mail -> read(mail).startsWith("destinataire=" + EMAIL + "\nsujet=" + report + "\n")));
	}

	@Test
	void aRefusedTransferMovesTheInvoiceToTheErrorFolderWithTheReasonInTheReport() throws Exception {
		File data = dataFolder();
		FileUtils.writeStringToFile(new File(data, "invoice_450.xml"), invoice("invoice_450.xml"), UTF_8);
		// The bean's apiKey is replaced only for this run and restored in finally, so later tests
		// still upload.
		TransferEngineClient transfer = SpringHelper.getBean(TransferEngineClient.class);
		String key = transfer.apiKey;
		Date start;
		transfer.apiKey = "wrong";
		try {
			start = run(data);
		} finally {
			transfer.apiKey = key;
		}

		String session = new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(start);
		assertTrue(new File(base("error/" + session), "invoice_450.xml").isFile());
		// The report name holds 0 successes and 1 error. Whitespace is collapsed on both sides
		// because text extracted from a PDF may break lines differently from the message.
		PdfReader reader = new PdfReader(report(start, 0, 1).getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1).replaceAll("\\s+", " ");
		reader.close();
		assertTrue(text.contains(getMessage("transfer.error.token").replaceAll("\\s+", " ")), text);
	}

	@Test
	void withNothingToSendDownloadsTheResponsesOfTheConfiguredDoctors() throws Exception {
		File data = dataFolder();

		run(data);

		// With an empty data folder the job still fetches responses, so the fixture file for the
		// configured GLN must arrive unchanged under Reponses.
		File expected = new File(System.getProperty("stub.data"), "responses/7601000000001/reponse_INV-450-1.xml");
		assertEquals(read(expected), read(new File(data, "Reponses/reponse_INV-450-1.xml")));
	}

	/**
	 * Installs fresh preferences on that data folder, starts the job as the tray does and pumps the
	 * display until the job listener has stamped the run; returns the session start.
	 */
	private static Date run(File data) throws Exception {
		// Preferences are installed again before each run, which is what lets the loop below wait
		// for the stamp to appear, and they point the job at this test's folder.
		ClientFixture.preferences(true, true, false, 8090, data, EMAIL, ClientFixture.martin());
		CdCOnlineClient.startSendDataJobNow();
		Display display = ClientFixture.DISPLAY;
		long end = System.currentTimeMillis() + 30000;
		while (CdCOnlineClient.getPreferences().getLastSendDataJob() == null) {
			if (System.currentTimeMillis() > end) {
				fail("The send/receive job did not end well");
			}
			// The job's end arrives through the display, so this thread must dispatch events. When
			// the queue is empty, a 100 ms timer wakes sleep() so that the timeout check still
			// runs.
			if (!display.readAndDispatch()) {
				display.timerExec(100, () -> {
				});
				display.sleep();
			}
		}
		// The last session is the job's start time, which callers use to find its folders, its
		// report and its trust center lines.
		return CdCOnlineClient.getPreferences().getLastSession();
	}

	private static File report(Date start, int success, int errors) {
		// Report names follow report_<start ms>_<end ms>_<successes>_<errors>.pdf. The end time is
		// not known, so any digits match it, and exactly one match is required, with the folder
		// listing shown otherwise.
		File[] reports = base("reports").listFiles((dir, name) -> name.matches("report_" + start.getTime() + "_\\d+_" + success + "_" + errors + "\\.pdf"));
		assertEquals(1, reports.length, Arrays.toString(base("reports").list()));
		return reports[0];
	}

	private static File base(String path) {
		return new File(CdCOnlineClient.getEai().getBaseDirectory(), path);
	}

	private static File dataFolder() throws Exception {
		// Each test gets its own folder under the fixture home, so no files carry over between
		// runs.
		return Files.createTempDirectory(ClientFixture.HOME.toPath(), "factures").toFile();
	}

	private static String invoice(String name) throws Exception {
		// Invoices are read from classpath resources under /invoices.
		return new String(SendReceiveDataJobTest.class.getResourceAsStream("/invoices/" + name).readAllBytes(), UTF_8);
	}

	private static String read(File file) {
		try {
			return FileUtils.readFileToString(file, UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
