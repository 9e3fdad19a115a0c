/*
 * Quartz job that warns through the system tray when the last recorded session is about a month
 * old, plus a PDF report builder for a send/receive session. executeInternal returns early unless
 * the client is started and the service bill option is on. It fails when another instance of the
 * same trigger is already executing, and returns when no session has been recorded. Otherwise,
 * once at least 2,628,000,000 ms have passed, it shows a warning tooltip with the last session
 * date on the SWT display thread. createReport writes a landscape A4 PDF with a title, a one-row
 * summary table and one row per SendDataStatus, then reads the file back, stamps a footer on each
 * page and overwrites the file with the result.
 */
package ch.daldario.cdconline.client.job;

import ch.qualario.io.utils.LockStrategy;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.data.SendDataStatus;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.DottedLineSeparator;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * La classe {@link WarnJob} définit un job chargé d'avertir l'utilisateur quand la dernière session date de plus d'un mois.
 */
public class WarnJob extends QuartzJobBean {
    /** Logger. */
    private static final Logger LOGGER = LogManager.getLogger(WarnJob.class);

    /** Lock strategy. */
    private static final LockStrategy lockStrategy = new LockStrategy();

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.scheduling.quartz.QuartzJobBean#executeInternal(org.quartz.JobExecutionContext)
     */
    @Override
    protected void executeInternal(final JobExecutionContext context) throws JobExecutionException {
        LOGGER.debug("Starting warn job..."); //$NON-NLS-1$

        // Preferences and the tray from CdCOnlineClient are used below, so a firing before
        // start-up completes ends here normally, without an error.
        if (!CdCOnlineClient.isStarted()) {
            LOGGER.debug("CdCOnline client is not yet started. Skipping this execution."); //$NON-NLS-1$
            return;
        }

        // On test si la facturation est activée
        if (!CdCOnlineClient.getPreferences().isServiceBillActive()) {
            LOGGER.debug("Service bill is not activated. Skipping this execution."); //$NON-NLS-1$
            return;
        }

        try {

            // The scheduler's list includes this run's own context, so a run counts as a duplicate
            // only when it shares this trigger but is a different job instance.
            List<JobExecutionContext> jobs = context.getScheduler().getCurrentlyExecutingJobs();
            for (JobExecutionContext job : jobs) {
                if (job.getTrigger().equals(context.getTrigger()) && !job.getJobInstance().equals(this)) {
                    // ce job est déjà en cours d'exécution
                    LOGGER.debug("Another instance of the job is already running."); //$NON-NLS-1$
                    throw new JobExecutionException("Job is already running."); //$NON-NLS-1$
                }
            }
        } catch (Exception e) {
            // Any exception here, including the duplicate-run one thrown above, is logged and
            // rethrown as a JobExecutionException with this message and the original as cause, so
            // the run ends as failed.
            LOGGER.error("Failed to check if job already executes", e); //$NON-NLS-1$
            throw new JobExecutionException("Failed to check if job already executes", e); //$NON-NLS-1$
        }

        // Now is taken once so the age check below uses a single reference time.
        final Date now = new Date();
        // Before the first session there is no last-session date, and nothing to warn about.
        final Date lastSession = CdCOnlineClient.getPreferences().getLastSession();
        if (lastSession == null) {
            LOGGER.debug("No session yet. Nothing to warn about."); //$NON-NLS-1$
            return;
        }

        // Used only inside the Runnable below, which syncExec runs while this thread waits, so the
        // formatter is never used by two threads at once.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm"); //$NON-NLS-1$

        // depuis plus d'un mois (un douzième d'année):
        if (now.getTime() - lastSession.getTime() >= (long) 365 * 24 * 60 * 60 * 1000 / 12) {
            // The threshold above is computed in long because 365*24*60*60*1000 = 31,536,000,000
            // exceeds the int range; divided by 12 it gives 2,628,000,000 ms, about 30.4 days, so
            // a session 30 days old shows no warning and one 31 days old does.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    // Runs on the SWT display thread; syncExec keeps the job thread waiting until
                    // this returns.
                    CdCOnlineClient.getTray().hideToolTip();
                    CdCOnlineClient.getTray().showToolTip(MessageUtils.getMessage("tray.lastsession.warn.title"), //$NON-NLS-1$
                            MessageUtils.getMessage("tray.lastsession.warn.content", formatter.format(lastSession)), //$NON-NLS-1$
                            SWT.ICON_WARNING, null, 0);
                }
            });
        }

        // Reached both when the warning was shown and when the last session is recent enough.
        LOGGER.debug("Warn Job is done."); //$NON-NLS-1$

    }

    /**
     * Creates the report from the data send/receive status list.
     * 
     * @param sessionStartTime
     *        the start time of the process (first document)
     * @param sessionEndTime
     *        the end time of the process (last document)
     * @param nbSuccess
     *        the nb success
     * @param nbError
     *        the nb error
     * @param statuses
     *        the data status list
     * 
     * @return the local pdf file name
     */
    protected String createReport(final Date sessionStartTime, final Date sessionEndTime, final int nbSuccess, final int nbError,
            final List<SendDataStatus> statuses) {

        // The name encodes start and end epoch millis and both counts. For example, start 1000,
        // end 5000, 3 successes and 1 error give report_1000_5000_3_1.pdf in the reports folder
        // under getEai()'s base directory. Two sessions with identical values map to the same
        // file.
        final String reportFileName = CdCOnlineClient.getEai().getBaseDirectory() + File.separator + "reports" + File.separator //$NON-NLS-1$
                + "report_" + sessionStartTime.getTime() + "_" + sessionEndTime.getTime() + "_" + nbSuccess + "_" + nbError + ".pdf"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        LOGGER.debug("Creating pdf report with file : {}", reportFileName); //$NON-NLS-1$

        // A4 rotated, i.e. landscape.
        final Document document = new Document(PageSize.A4.rotate());
        try {

            final Font titleFont = FontFactory.getFont("Arial", 11, Font.BOLD); //$NON-NLS-1$
            final Font headerFont = FontFactory.getFont("Arial", 8, Font.BOLD); //$NON-NLS-1$
            final Font headerValueFont = FontFactory.getFont("Arial", 8, Font.NORMAL); //$NON-NLS-1$
            final Font cellFont = FontFactory.getFont("Arial", 7, Font.NORMAL); //$NON-NLS-1$

            // Création du PDF.
            PdfWriter.getInstance(document, new FileOutputStream(reportFileName));
            // The writer above sends the PDF straight to reportFileName, so the reports directory
            // must already exist; otherwise the stream constructor throws and the catch below only
            // logs it.
            document.open();

            // Ajout du titre.
            final Chunk separator = new Chunk(new DottedLineSeparator());
            // The dotted separator chunk fills the rest of the title line after the text.
            final Paragraph pTitle = new Paragraph();
            pTitle.setFont(titleFont);
            pTitle.add(new Chunk("Rapport de transmission au Centre de Confiance")); //$NON-NLS-1$
            pTitle.add(separator);

            document.add(pTitle);

            // Ajout du résumé.
            PdfPCell summaryCell;
            // Eight columns hold the four label/value pairs in order, so the summary fills exactly
            // one row.
            final PdfPTable summaryTable = new PdfPTable(8);
            summaryTable.setWidthPercentage(100);
            summaryTable.setSpacingBefore(20.0f);

            summaryCell = this.createHeaderCell(MessageUtils.getMessage("report.starttime"), headerFont); //$NON-NLS-1$
            summaryTable.addCell(summaryCell);
            summaryCell = this.createSummaryValueCell(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(sessionStartTime), //$NON-NLS-1$
                    headerValueFont);
            summaryTable.addCell(summaryCell);
            summaryCell = this.createHeaderCell(MessageUtils.getMessage("report.endtime"), headerFont); //$NON-NLS-1$
            summaryTable.addCell(summaryCell);
            summaryCell = this.createSummaryValueCell(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(sessionEndTime), //$NON-NLS-1$
                    headerValueFont);
            summaryTable.addCell(summaryCell);

            summaryCell = this.createHeaderCell(MessageUtils.getMessage("report.nbsuccess"), headerFont); //$NON-NLS-1$
            summaryTable.addCell(summaryCell);
            summaryCell = this.createSummaryValueCell(Integer.toString(nbSuccess), headerValueFont);
            summaryTable.addCell(summaryCell);
            summaryCell = this.createHeaderCell(MessageUtils.getMessage("report.nberror"), headerFont); //$NON-NLS-1$
            summaryTable.addCell(summaryCell);
            summaryCell = this.createSummaryValueCell(Integer.toString(nbError), headerValueFont);
            summaryTable.addCell(summaryCell);

            document.add(summaryTable);

            // Ajout de la table des documents
            PdfPCell headerCell;
            final PdfPTable table = new PdfPTable(6);

            // Relative widths summing to 9.5: the status column gets 3/9.5, about 32% of the table
            // width, and the file name 1.5/9.5, about 16%.
            final float[] columnWidths = new float[] { 1.5f, 1, 1, 1, 2, 3 };
            table.setWidths(columnWidths);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20.0f);

            headerCell = this.createHeaderCell(MessageUtils.getMessage("report.filename"), headerFont); //$NON-NLS-1$
            table.addCell(headerCell);
            headerCell = this.createHeaderCell(MessageUtils.getMessage("report.owner"), headerFont); //$NON-NLS-1$
            table.addCell(headerCell);
            headerCell = this.createHeaderCell(MessageUtils.getMessage("report.documenttype"), headerFont); //$NON-NLS-1$
            table.addCell(headerCell);
            headerCell = this.createHeaderCell(MessageUtils.getMessage("report.businessid"), headerFont); //$NON-NLS-1$
            table.addCell(headerCell);
            headerCell = this.createHeaderCell(MessageUtils.getMessage("report.comment"), headerFont); //$NON-NLS-1$
            table.addCell(headerCell);
            headerCell = this.createHeaderCell(MessageUtils.getMessage("report.status"), headerFont); //$NON-NLS-1$
            table.addCell(headerCell);

            // The first row, the six labels, is repeated at the top of every page the table spans.
            table.setHeaderRows(1);

            // Each status adds exactly six cells, one full row; with an empty list the table has
            // only its header row.
            for (SendDataStatus status : statuses) {
                headerCell = new PdfPCell(new Paragraph(status.getFileName(), cellFont));
                headerCell.setPadding(5.0f);
                table.addCell(headerCell);

                headerCell = new PdfPCell(new Paragraph(status.getOwnerName(), cellFont));
                headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                headerCell.setPadding(5.0f);
                table.addCell(headerCell);

                headerCell = new PdfPCell(new Paragraph(status.getDocumentType(), cellFont));
                headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                headerCell.setPadding(5.0f);
                table.addCell(headerCell);

                headerCell = new PdfPCell(new Paragraph(status.getBusinessId(), cellFont));
                headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                headerCell.setPadding(5.0f);
                table.addCell(headerCell);

                headerCell = new PdfPCell(new Paragraph(status.getComment(), cellFont));
                headerCell.setPadding(5.0f);
                table.addCell(headerCell);

                // Successful documents show the localized OK text on green; failed ones show their
                // own status message on red.
                if (status.isSuccess()) {
                    headerCell = new PdfPCell(new Paragraph(MessageUtils.getMessage("report.status.ok"), cellFont));
                    headerCell.setPadding(5.0f);
                    headerCell.setBackgroundColor(new Color(98, 211, 22));
                    table.addCell(headerCell);
                } else {
                    headerCell = new PdfPCell(new Paragraph(status.getStatusMessage(), cellFont));
                    headerCell.setPadding(5.0f);
                    headerCell.setBackgroundColor(new Color(232, 95, 95));
                    table.addCell(headerCell);
                }
            }
            document.add(table);
            // Closing completes and flushes the file so that PdfReader can read it back below; the
            // finally then sees the document closed and skips its own close.
            document.close();

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Second pass: the finished file is read back and copied through a stamper into
            // memory, since the total page count is only known after the first pass.
            final PdfReader reader = new PdfReader(reportFileName);
            final PdfStamper stamper = new PdfStamper(reader, baos);

            PdfContentByte under = null;
            int totalPages = reader.getNumberOfPages();
            // iText numbers pages from 1, so the loop covers pages 1 to totalPages inclusive.
            for (int page = 1; page <= totalPages; page++) {
                under = stamper.getUnderContent(page);
                // For example, on the second page of three this ends with " - Page 2 de 3" after
                // the formatted session start.
                final String pageXofY = "Rapport de transmission du " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(sessionStartTime) + " - Page " + page + " de " + totalPages; //$NON-NLS-1$ //$NON-NLS-2$
                // The text is drawn under the page content, right-aligned so it ends at x = 230
                // points, 28 points above the bottom edge.
                ColumnText.showTextAligned(under, Element.ALIGN_RIGHT, new Phrase(pageXofY, cellFont), 230f, 28f, 0);
            }
            reader.close();
            // Closing the stamper writes the stamped PDF into baos; its bytes are only complete
            // after this call.
            stamper.close();

            // Overwrites the first-pass file with the stamped version; if any earlier step throws,
            // whatever first-pass file exists is left as it is.
            FileUtils.writeByteArrayToFile(new File(reportFileName), baos.toByteArray());

        } catch (Exception e) {
            LOGGER.error("Failed to create report : " + reportFileName, e); //$NON-NLS-1$
        } finally {
            // Closing the document closes its file, also when the report failed half-way.
            if (document.isOpen()) {
                document.close();
            }
        }

        // The name is returned whether or not the report was written, since failures above are
        // only logged.
        return reportFileName;
    }

    /**
     * Creates the header cell.
     * 
     * @param content
     *        the cell content
     * @param headerFont
     *        the cell font
     * 
     * @return the cell
     */
    private PdfPCell createHeaderCell(final String content, final Font headerFont) {
        // The font comes from the caller; the cell adds centred alignment both ways, a light grey
        // (200, 200, 200) background and 5-point padding.
        PdfPCell headerCell = new PdfPCell(new Paragraph(content, headerFont));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerCell.setBackgroundColor(new Color(200, 200, 200));
        headerCell.setPadding(5.0f);
        return headerCell;
    }

    /**
     * Creates the summary value cell.
     * 
     * @param content
     *        the cell content
     * @param headerFont
     *        the cell font
     * 
     * @return the cell
     */
    private PdfPCell createSummaryValueCell(final String content, final Font headerFont) {
        // Same cell shape as the header cells but left-aligned on white, for the summary values.
        PdfPCell headerCell = new PdfPCell(new Paragraph(content, headerFont));
        headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        headerCell.setBackgroundColor(new Color(255, 255, 255));
        headerCell.setPadding(5.0f);
        return headerCell;
    }

    /**
     * Reformats the date from "yyyy-MM-dd" to "dd.MM.yyyy".
     * 
     * @param dateToFormat
     *        the String format
     * 
     * @return the formatted date
     */
    private String formatStringDateToString(final String dateToFormat) {
        // Each call builds its own formatters because SimpleDateFormat keeps mutable state and is
        // not thread-safe; the input must follow the yyyy-MM-dd pattern to be parsed.
        final SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        final SimpleDateFormat newFormatter = new SimpleDateFormat("dd.MM.yyyy"); //$NON-NLS-1$

        Date formatDate = null;
        try {
            formatDate = oldFormatter.parse(dateToFormat);
        } catch (final ParseException e) {
            LOGGER.error("Failed to format String date", e); //$NON-NLS-1$
        }
        return newFormatter.format(formatDate);
    }
}
