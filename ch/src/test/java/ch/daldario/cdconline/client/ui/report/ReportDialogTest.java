/*
 * Creates empty files in the reports folder, some named as the send job names its reports and some
 * not, then opens the reports dialog through Ui.drive and reads the four column texts of each
 * table row. The expected rows come from the same start and end times, formatted as dd.MM.yyyy
 * HH:mm, and are ordered by start with the newest first. Other files, a name without end and
 * counts, and a subfolder must not appear as rows.
 */
package ch.daldario.cdconline.client.ui.report;

import static ch.daldario.cdconline.client.Ui.all;
import static ch.daldario.cdconline.client.Ui.click;
import static ch.daldario.cdconline.client.Ui.drive;
import static ch.daldario.cdconline.client.Ui.topShell;
import static ch.daldario.cdconline.client.Ui.ui;
import static ch.daldario.cdconline.client.Ui.waitForText;
import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ClientFixture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/**
 * The reports dialog lists the session reports, newest first, and nothing else.
 */
class ReportDialogTest {

	/**
	 * A fixed start in epoch milliseconds. Reports are spaced from it by whole hours, up to 26
	 * hours later, so the ordering spans more than a day.
	 */
	private static final long START = 1738591500000L;
	private static final long HOUR = 3600000L;

	@Test
	void listsTheReportsNewestFirstAndSkipsOtherFiles() throws Exception {
		ReportDialog dialog = new ReportDialog(ClientFixture.shell());
		File reports = new File(CdCOnlineClient.getEai().getBaseDirectory(), "reports");
		for (String name : new String[] {
				report(START + 2 * HOUR, 0, 1),
				report(START, 5, 0),
				"notes.txt",
				report(START + 26 * HOUR, 2, 2),
				"summary.pdf",
				report(START + HOUR, 3, 0),
				"report_" + START + ".pdf" }) {
			// The files are created empty because only their names matter here.
			new File(reports, name).createNewFile();
		}
		// A subdirectory in the folder must not show up as a row either.
		new File(reports, "old").mkdir();

		List<List<String>> rows = new ArrayList<List<String>>();
		drive(dialog::open, () -> {
			waitForText(getMessage("report.text"));
			rows.addAll(ui(() -> {
				List<List<String>> shown = new ArrayList<List<String>>();
				Table table = (Table) all(topShell()).stream().filter(c -> c instanceof Table).findFirst().get();
				for (TableItem item : table.getItems()) {
					shown.add(Arrays.asList(item.getText(0), item.getText(1), item.getText(2), item.getText(3)));
				}
				return shown;
			}));
			click(getMessage("close"));
		});
		assertEquals(Arrays.asList(
				row(START + 26 * HOUR, 2, 2),
				row(START + 2 * HOUR, 0, 1),
				row(START + HOUR, 3, 0),
				row(START, 5, 0)), rows);
	}

	/** A report's name as the send job writes it; the session lasted ten minutes. */
	private static String report(long start, int ok, int errors) {
		return "report_" + start + "_" + (start + 600000) + "_" + ok + "_" + errors + ".pdf";
	}

	private static List<String> row(long start, int ok, int errors) {
		// Each expected row holds the start, the end ten minutes later, then the two counts as
		// text. For example, START + HOUR with 3 and 0 gives two times and then "3" and "0".
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return Arrays.asList(format.format(start), format.format(start + 600000), Integer.toString(ok), Integer.toString(errors));
	}
}
