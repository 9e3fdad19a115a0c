/*
 * Lists the PDF reports found in the "reports" folder under the client's base directory in a
 * four-column table, newest first, and opens a report in the system viewer when its row is
 * selected. initContent builds the label and the table, then calls rebuildTableContent to fill it.
 * Each row's text comes from parsing the file name into start and end times plus success and error
 * values. The row's data holds the file's absolute path, which the selection listener passes to
 * the OS opener. rebuildTableContent dereferences reportsTable, so it can only run after
 * initContent has created the table.
 */
package ch.daldario.cdconline.client.ui.report;

import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.TitleAreaDialog;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.qualario.swt.utils.OS;
import ch.qualario.swt.utils.OSUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Dialog listing the generated reports.
 */
public class ReportDialog extends TitleAreaDialog {

	/**
	 * Logs each directory scan and file check at debug level, and failures to launch the viewer at
	 * error level.
	 */
	private static final Logger			LOGGER		= LogManager.getLogger(ReportDialog.class);

	/** Table listing the available reports */
	protected Table						reportsTable;

	/**
	 * Creates a new  Report dialog.
	 *
	 * @param parent the parent shell
	 */
	public ReportDialog(final Shell parent) {
		// The 700 width fits the table: four 169-pixel columns take 676 pixels, and with the two
		// 10-pixel side margins of initContent they come to 696.
		super(parent);
		setTitle(MessageUtils.getMessage("report.title"));
		setWidth(700);
		setHeight(640);
		setCentered();
	}

	/**
	 * Init content.
	 *
	 * @param shell the shell
	 * @return the composite
	 */
	@Override
	public Composite initContent(final Shell shell) {
		final Composite composite = new Composite(shell, SWT.NONE);
		final GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginWidth = 10;
		compositeLayout.marginHeight = 20;
		composite.setLayout(compositeLayout);

		final Label reportLabel = new Label(composite, SWT.NONE);
		reportLabel.setText(MessageUtils.getMessage("report.text"));
		final GridData reportLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		reportLabel.setLayoutData(reportLabelData);
		FontUtils.changeFontSize(reportLabel, 14);

		// Without SWT.MULTI the table allows a single selected row, so the listener only needs the
		// first element of getSelection.
		reportsTable = new Table(composite, SWT.BORDER);
		final GridData reportsTableData = new GridData(GridData.FILL_BOTH);
		reportsTableData.verticalIndent = 10;
		reportsTable.setLayoutData(reportsTableData);
		// The column order must match the four strings each row receives in rebuildTableContent:
		// start, end, success, error.
		TableColumn tc1 = new TableColumn(reportsTable, SWT.CENTER);
		tc1.setText(MessageUtils.getMessage("report.start"));
		tc1.setWidth(169);
		TableColumn tc2 = new TableColumn(reportsTable, SWT.CENTER);
		tc2.setText(MessageUtils.getMessage("report.end"));
		tc2.setWidth(169);
		TableColumn tc3 = new TableColumn(reportsTable, SWT.CENTER);
		tc3.setText(MessageUtils.getMessage("report.success"));
		tc3.setWidth(169);
		TableColumn tc4 = new TableColumn(reportsTable, SWT.CENTER);
		tc4.setText(MessageUtils.getMessage("report.error"));
		tc4.setWidth(169);
		reportsTable.setHeaderVisible(true);
		// The table is filled before the listener is attached; rebuildTableContent clears existing
		// rows first, so it can also be called later to refresh.
		rebuildTableContent();
		// Open the selected report with the system viewer
		reportsTable.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(final Event ev) {
		        final TableItem[] selectedItem = reportsTable.getSelection();
		        if (selectedItem.length > 0) {
		        	// The cast relies on rebuildTableContent storing the absolute path as a String
		        	// in every row it creates.
		        	final String fileName = (String)selectedItem[0].getData();
		        	try {
		        		if (OSUtils.getCurrentOS() == OS.MAC) {
		        			// waitFor blocks this event handler until the launched process exits.
		        			// On an OS other than Mac or Windows neither branch runs and nothing
		        			// opens.
		        			Runtime.getRuntime().exec(new String[] { "/usr/bin/open", fileName }).waitFor();
		        		} else if (OSUtils.getCurrentOS() == OS.WINDOWS) {
		        			Runtime.getRuntime().exec(new String[] { "explorer.exe", fileName }).waitFor();
		        		}
		        	} catch (final Exception e) {
		        		// Launch and wait failures are only logged; the dialog stays open and the
		        		// row stays selected.
		        		LOGGER.error("Failed to open report.", e);
		        	}
		        }
			}
		});

		return composite;
	}

	/**
	 * Inits the Button.
	 *
	 * @param buttonBar the button bar
	 */
	@Override
	public void initButtons(final Composite buttonBar) {

		// Customise the button Bar
		((GridLayout)buttonBar.getLayout()).numColumns = 1;

		// A single close button, matching the one-column bar set above.
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("close"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				getShell().close();
			}
		});

		// Called after the button is added so the bar lays out and paints it.
		redrawButtons();
	}

	/**
	 * Show.
	 */
	@Override
	public void show() {
	}

	/**
	 * Rebuild table content.
	 */
	public void rebuildTableContent() {
		// Clearing first keeps repeated calls from duplicating rows.
		reportsTable.removeAll();
		final String reportsDirectory = CdCOnlineClient.getEai().getBaseDirectory() + File.separator + "reports";
		LOGGER.debug("Analyse reports directory : {}", reportsDirectory);
		final File reportsDirectoryFile = new File(reportsDirectory);
		final File[] reportsFile = reportsDirectoryFile.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read; the table
		// then stays empty.
		if (reportsFile == null) {
			return;
		}
		// listFiles guarantees no order: sorted by name (it starts with the start time), then
		// reversed, the newest report comes first.
		Arrays.sort(reportsFile);
		ArrayUtils.reverse(reportsFile);
		for (final File reportFile : reportsFile) {
			LOGGER.debug("Looking at file : {}", reportFile.getAbsolutePath());
			if (!reportFile.isDirectory()) {
				// Lowercasing makes ".PDF" match too, and it also lowercases the success and error
				// text shown in the table.
				final String fileName = reportFile.getName().toLowerCase();
				if (fileName.endsWith(".pdf")) {
					LOGGER.debug("File is a pdf file : {}", fileName);
					// Expected name: <prefix>_<start millis>_<end millis>_<success>_<error>.pdf
					final String[] fileNameParts = fileName.split("\\.")[0].split("_");
					// Only the text before the first dot is split. For "r_1000_2000_5_1.pdf" the
					// parts are r, 1000, 2000, 5, 1, so the row is kept. A prefix containing an
					// underscore gives more than five parts, and the file is skipped.
					if (fileNameParts.length == 5) {
						LOGGER.debug("Found report : {}", reportFile.getAbsolutePath());
						// Parts one and two must be numeric epoch milliseconds, since parseLong is
						// applied to them directly.
						final Date startDate = new Date(Long.parseLong(fileNameParts[1]));
						final Date endDate = new Date(Long.parseLong(fileNameParts[2]));
						// The pattern dd.MM.yyyy HH:mm is formatted in the JVM's default time
						// zone.
						final String startDateStr = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(startDate);
						final String endDateStr = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(endDate);
						final TableItem item = new TableItem(reportsTable, SWT.NONE);
						item.setText(new String[] { startDateStr, endDateStr, fileNameParts[3], fileNameParts[4] });
						// The absolute path stored here is what the selection listener opens.
						item.setData(reportFile.getAbsolutePath());
					}
				}
			}
		}
	}

}
