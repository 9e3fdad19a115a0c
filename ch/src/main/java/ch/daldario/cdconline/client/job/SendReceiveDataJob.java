/*
 * Polls a data directory for XML invoices and sends them to a remote service in one session, or
 * fetches response documents when there is nothing to send. XML files found under the data
 * directory are first moved into a flat send folder. Each file there is then stripped of
 * credential attributes, parsed, matched to a configured GLN and sent. Files are moved to a
 * per-session archive or error folder, and each outcome is kept as a SendDataStatus. After the
 * loop the statuses feed the session records, a PDF report, optional notification e-mails, the
 * stored last session date and the tray tooltips. When the send folder is empty, the run instead
 * stores the response documents for each configured GLN under the Reponses folder of the data
 * directory.
 */
package ch.daldario.cdconline.client.job;

import ch.datenaustausch.xml.bean.Invoice;
import ch.datenaustausch.xml.bean.Record;
import ch.datenaustausch.xml.datatype.XmlFormat;
import ch.datenaustausch.xml.exception.BadXmlFormatException;
import ch.datenaustausch.xml.exception.EmptyXmlContentException;
import ch.datenaustausch.xml.exception.FormatUnkownException;
import ch.datenaustausch.xml.exception.ReminderIgnoredException;
import ch.qualario.common.SpringHelper;
import ch.qualario.common.utils.CommonJavaTimeUtils;
import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.io.utils.LockStrategy;
import ch.qualario.swt.utils.MessageUtils;
import ch.qualario.swt.utils.OS;
import ch.qualario.swt.utils.OSUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.data.SendDataStatus;
import ch.daldario.cdconline.data.ResponseDocument;
import ch.daldario.cdconline.service.MailService;
import ch.daldario.cdconline.service.ResponseService;
import ch.daldario.cdconline.service.SessionService;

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
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * Quartz job bean whose per-run counters and lists are all locals of executeInternal, so each
 * execution starts from an empty state; only the logger and the lock strategy are shared between
 * runs.
 */
public class SendReceiveDataJob extends QuartzJobBean {

	private final static Logger LOGGER = LogManager.getLogger(SendReceiveDataJob.class);

	/**
	 * One LockStrategy instance shared by every run and job instance; it is used for the moves
	 * into the archive and error folders.
	 */
	private final static LockStrategy lockStrategy = new LockStrategy();

	/**
	 * Runs in a fixed order: guards, overlap check, moving files into the send folder, then either
	 * the send branch or the receive branch, never both in one execution.
	 */
	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		LOGGER.debug("Starting Send Data job...");

		// UIDs of the owners met in this session, with their success and failure counts
		List<String> uids = new ArrayList<String>();
		// Keyed by uid; a file whose owner could not be resolved has a null uid and appears in
		// neither map, only in the global totals.
		Map<String, Integer> nbSuccessByUid = new HashMap<String, Integer>();
		Map<String, Integer> nbFailureByUid = new HashMap<String, Integer>();

		// Both guards return quietly before the scheduler and the file system are touched, so a
		// stopped client or disabled service costs nothing per trigger.
		if (!CdCOnlineClient.isStarted()) {
			LOGGER.debug("CdCOnline client is not yet started. Skipping this execution.");
			return;
		}

		if (!CdCOnlineClient.getPreferences().isServiceBillActive()) {
			LOGGER.debug("Service bill is not activated. Skipping this execution.");
			return;
		}

		// check if job is already running
		try {
			// Another executing context on the same trigger with a different job instance means
			// two runs overlap; this run then stops with a JobExecutionException instead of
			// handling the same files twice.
			List<JobExecutionContext> jobs = context.getScheduler().getCurrentlyExecutingJobs();
			for (JobExecutionContext job : jobs) {
				if (job.getTrigger().equals(context.getTrigger()) && !job.getJobInstance().equals(this)) {
					LOGGER.debug("Another instance of the job is already running.");
					// another instance of this job is already running
					throw new JobExecutionException("Job is already running.");
				}
			}
		} catch (Exception e) {
			LOGGER.error("Failed to check if job already executes", e);
			throw new JobExecutionException("Failed to check if job already executes", e);
		}

		String baseDirectoryStr = CdCOnlineClient.getPreferences().getDataDirectory();
		baseDirectoryStr = baseDirectoryStr.replaceAll("\\:", ":");
		File baseDirectory = new File(baseDirectoryStr);

		LOGGER.debug("Looking for files to be moved in directory : {}", baseDirectory);

		// Stays null when listing fails; the move loop below is then skipped and the run still
		// goes on to the send folder.
		Collection<File> matchingFiles = null;
		try {
			// Matches names without whitespace that end in .xml in any letter case, so "inv_1.XML"
			// matches and "my inv.xml" does not; it walks the data directory and its subfolders
			// except the four named ones, one of which, Reponses, is where the receive branch
			// writes.
			matchingFiles = FileUtils.listFiles(
					baseDirectory,
					new RegexFileFilter("([^\\s]+(\\.(?i)(xml))$)"),
					new IOFileFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return accept(new File(dir, name));
						}
						@Override
						public boolean accept(File file) {
							// Only decides which subfolders are descended into: any directory not
							// named like one of the four is accepted, and plain files are left to
							// the regex filter.
							if (file.isDirectory() && !file.getName().equals("Reponses") & !file.getName().equals("Factures_avec_erreurs") 
								& !file.getName().equals("Factures_Archivees") & !file.getName().equals("Factures_a_forcer")) {
								return true;
							}
							return false;
						}
					});
		} catch (Exception e) {
			LOGGER.error("Failed to get files in directory : {}", baseDirectory);
			LOGGER.error("Exception", e);
		}

		if (matchingFiles != null && matchingFiles.size() != 0) {
			for (File file : matchingFiles) {
				LOGGER.debug("Moving file : {}", file.getAbsolutePath());
				try {
					// The send folder is flat, so files with the same name coming from different
					// subfolders end up on the same destination path.
					String destinationFile = CdCOnlineClient.getEai().getBaseDirectory() + File.separator + "send"
							+ File.separator + file.getName();
					LOGGER.debug("Moving file : {} to send directory : {}", file.getAbsolutePath(), destinationFile);
					// A false result only logs and moves on; the file stays in place and is picked
					// up again on the next run.
					if (!LockStrategy.renameFile(file.getAbsolutePath(), destinationFile, true)) {
						LOGGER.error("Failed to move the file from : {} to : {}", file.getAbsolutePath(), destinationFile);
						continue;
					}
					LOGGER.debug("File moved.");
				} catch (Exception e) {
					LOGGER.error("Failed to move file : {} to send directory.", file.getAbsolutePath(), e);
				}
			}
		} else {
			LOGGER.debug("No files to be moved to send directory.");
		}
		
		LOGGER.debug("Looking for files to be sent in send directory...");

		File sendDirectory = new File(CdCOnlineClient.getEai().getBaseDirectory() + File.separator + "send");

		// No directory filter is given, so only the top level of the send folder is read; it holds
		// the files just moved and any left there by earlier runs.
		matchingFiles = FileUtils.listFiles(sendDirectory, new RegexFileFilter("([^\\s]+(\\.(?i)(xml))$)"), null);

		// Final copy so the tray runnable can read the count.
		final int nbFilesToSend = matchingFiles.size();
		// Any file in the send folder makes this a send run, and the receive branch waits until a
		// run finds the folder empty.
		if (nbFilesToSend > 0) {
			
			LOGGER.info("There are : {} files to be sent in the send_directory {}", matchingFiles.size(),
					sendDirectory.getAbsolutePath());
			
			// syncExec blocks the job thread until the SWT UI thread has shown the tooltip; the
			// message key switches between singular and plural on the count.
			Display.getDefault().syncExec( new Runnable() {
				@Override
				public void run() {
					CdCOnlineClient.getTray().hideToolTip();
					CdCOnlineClient.getTray().showToolTip(MessageUtils.getMessage("tray.session.start.title"), 
							MessageUtils.getMessage(nbFilesToSend==1?"tray.session.start.message.single":"tray.session.start.message.plural",
									Integer.toString(nbFilesToSend)), SWT.ICON_WORKING, null,
									0);
				}
			});

			List<SendDataStatus> statuses = new ArrayList<SendDataStatus>();
			// One timestamp for the whole session: it names the archive and error folders and the
			// report, and becomes the stored last session date.
			Date sessionStartTime = new Date();

			for (File f : matchingFiles) {

				boolean triedToSend = false;

				SendDataStatus status = new SendDataStatus();
				status.setFileName(f.getName());

				// owner's UID, used to count failures
				String uid = null;

				// Any exception in this block, whether a parse failure, an unmatched GLN or a
				// rejected send, lands in the catch below, which marks the file as failed and
				// moves it to the error folder.
				try {
					
					// remove login, password and result e-mail attributes
					String fileContent = FileUtils.readFileToString(f, "UTF-8");
					
					// Removes each attribute from its name through the first quoted value, so
					// cdc_login="abc" vanishes whole; the lazy patterns stop at the nearest
					// closing quote. Only the content in memory is stripped, while the file on
					// disk that is later archived or moved keeps it.
					fileContent = fileContent.replaceAll("cdc_result_email.*?\".*?\"", "");
					fileContent = fileContent.replaceAll("cdc_pass.*?\".*?\"", "");
					fileContent = fileContent.replaceAll("cdc_login.*?\".*?\"", "");

					// The same removal for values in single quotes, run after the double-quoted
					// forms.
					fileContent = fileContent.replaceAll("cdc_result_email.*?'.*?'", "");
					fileContent = fileContent.replaceAll("cdc_pass.*?'.*?'", "");
					fileContent = fileContent.replaceAll("cdc_login.*?'.*?'", "");

					// These UTF-8 bytes, without the stripped attributes, are what is sent further
					// down.
					byte[] bytes = fileContent.getBytes(Consts.UTF_8);
					LOGGER.debug(new String(bytes, "UTF-8"));
					
					Invoice invoice = null;

					// Each parse failure sets a type label for the report, then fails the file, so
					// the file goes to the error folder.
					try {
						// Parses the stripped content; each known parse failure below sets its own
						// label and ends the file as an error.
						invoice = XmlFormat.getMetaData(new String(bytes, "UTF-8"));
					} catch (EmptyXmlContentException e) {
						LOGGER.error("Document vide.", e);
						status.setDocumentType(MessageUtils.getMessage("documentformat.EMPTY"));
						throw new SendReceiveDataException("Le document est vide.");
					} catch (BadXmlFormatException e) {
						LOGGER.error("Document mal formaté.", e);
						status.setDocumentType(MessageUtils.getMessage("documentformat.BAD_FORMAT"));
						throw new SendReceiveDataException("Le format du document n'est pas correct : "
								+ e.getMessage());
					} catch (ReminderIgnoredException e) {
						LOGGER.error("Rappels non pris en charge", e);
						status.setDocumentType(MessageUtils.getMessage("documentformat.REMINDER_IGNORED"));
						throw new SendReceiveDataException("Les rappels ne sont pas traités par le Centre de Confiance.");
					} catch (FormatUnkownException e) {
						LOGGER.error("Document non pris en charge.", e);
						status.setDocumentType(MessageUtils.getMessage("documentformat.UNKNOWN"));
						throw new SendReceiveDataException("Le format du document n'est pas pris en charge.");
					}

					// The label key is built from the format enum name, so a format X is looked up
					// as documentformat.X and every format needs such a message key.
					status.setDocumentType(MessageUtils.getMessage("documentformat." + invoice.getFormat().name()));
					status.setBusinessId(invoice.getInvoiceId());
					// The date, invoice type, invoice mode and amount are joined with " ; " and
					// shown in the comment column of the report.
					status.setComment(CommonJavaTimeUtils.formatLocalDate(invoice.getInvoiceDate()) + " ; "
							+ invoice.getInvoiceType().name() + " ; " + invoice.getInvoiceMode().name() + " ; "
							+ invoice.getAmount().toString());

					// Candidates in priority order: the invoice provider GLN first, then a
					// responsible GLN shared by the records, then a provider GLN shared by the
					// records.
					List<String> availableGlns = new ArrayList<String>();
					availableGlns.add(invoice.getProviderGln());

					// smart look for responsible EAN
					String recordResponsibleGln = null;
					// Blank values are skipped, the first non-blank one is kept, and any different
					// value clears it and stops the loop. Records A, blank, A give A, while A, B
					// give nothing, so no candidate is added.
					for (Record record : invoice.getRecords()) {
						if (!CommonStringUtils.isNotBlank(record.getResponsibleGln())) {
							continue;
						}
						if (recordResponsibleGln == null) {
							recordResponsibleGln = record.getResponsibleGln();
						} else {
							if (!recordResponsibleGln.equals(record.getResponsibleGln())) {
								recordResponsibleGln = null;
								break;
							}
						}
					}
					if (recordResponsibleGln != null) {
						availableGlns.add(recordResponsibleGln);
					}

					// smart look for provider EAN
					String recordProviderGln = null;
					// The same agreement rule, applied to the record provider GLNs.
					for (Record record : invoice.getRecords()) {
						if (!CommonStringUtils.isNotBlank(record.getProviderGln())) {
							continue;
						}
						if (recordProviderGln == null) {
							recordProviderGln = record.getProviderGln();
						} else {
							if (!recordProviderGln.equals(record.getProviderGln())) {
								recordProviderGln = null;
								break;
							}
						}
					}
					if (recordProviderGln != null) {
						availableGlns.add(recordProviderGln);
					}

					// test current GLNs
					boolean found = false;
					String ownerId = null;

					// The first candidate found in the configured GLNs wins, so the invoice
					// provider GLN beats the record GLNs when several are configured.
					for (String gln : availableGlns) {
						if (CdCOnlineClient.getPreferences().getGlns().contains(gln)) {
							found = true;
							ownerId = gln;
							break;
						}
					}

					// Stays null when nothing matched; the report groups such files under "?".
					status.setOwnerId(ownerId);

					// fail when nothing found
					if (!found) {
						status.setOwnerName("?");
						throw new GlnNotFoundException(
								"Aucun GLN configuré dans CdC Online ne correspond à ce document.");
					} else {
						// The uid is set only on a match; uids keeps each uid once, in the order
						// first seen, and later drives the per-uid session records.
						status.setOwnerName(CdCOnlineClient.getPreferences().getCompleteNameForGln(ownerId));
						uid = CdCOnlineClient.getPreferences().getUid(ownerId);
						if (!uids.contains(uid)) {
							uids.add(uid);
						}
					}

					LOGGER.info("Sending file : {} of type : {} for owner : {}", f.getName(),
							invoice.getFormat().name(), ownerId);
					// A response flagged unsuccessful becomes an exception whose text is resolved
					// from the response message, and that text ends up in the report status
					// column.
					TransferOverHttpResponse response = SpringHelper.getBean(TransferEngineClient.class)
							.send(f.getName(), bytes, false);
					if (!response.isSuccess()) {
						throw new Exception(SpringHelper.getMessage(response.getMessage()));
					}

					LOGGER.debug("Moving file to archive directory : {}", f.getAbsolutePath());

					// The folder name has minute resolution, so all files of one session share a
					// folder, and so would sessions starting in the same minute.
					String archiveDirectoryStr = CdCOnlineClient.getEai().getBaseDirectory() + File.separator + "archive"
							+ File.separator + new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(sessionStartTime);

					File archiveDirectory = new File(archiveDirectoryStr);
					archiveDirectory.mkdirs();

					String archiveFile = archiveDirectoryStr + File.separator + f.getName();
					// A failed archive move is only logged; the file has been sent, so it still
					// counts as a success.
					try {
						lockStrategy.renameFile(f.getAbsolutePath(), archiveFile, true);
					} catch (IOException e1) {
						LOGGER.error("Failed to move file : " + f.getAbsolutePath() + " to archive file : " + archiveFile,
								e1);
					}

					status.setSuccess(true);

					// A missing entry means this is the first success for the uid.
					Integer nb = nbSuccessByUid.get(uid);
					if (nb == null) {
						nb = 1;
					} else {
						nb++;
					}
					nbSuccessByUid.put(uid, nb);

				} catch (Exception e) {
					LOGGER.error("Failed to send file : " + f.getAbsolutePath(), e);

					// Only files whose owner was resolved count toward a uid; failures earlier
					// than GLN matching count only in the global totals.
					if (!CommonStringUtils.isBlank(uid)) {
						Integer nb = nbFailureByUid.get(uid);
						if (nb == null) {
							nb = 1;
						} else {
							nb++;
						}
						nbFailureByUid.put(uid, nb);
					}

					// move file to error directory, also when the GLN is missing, so that it is not
					// sent again on every run
					LOGGER.debug("Moving file to error directory : {}", f.getAbsolutePath());

					// Built like the archive folder, from the same session start time, so the
					// archive and error folders of one session carry the same name.
					String errorDirectoryStr = CdCOnlineClient.getEai().getBaseDirectory() + File.separator
							+ "error" + File.separator
							+ new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(sessionStartTime);

					File errorDirectory = new File(errorDirectoryStr);
					errorDirectory.mkdirs();

					String errorFile = errorDirectoryStr + File.separator + f.getName();
					try {
						lockStrategy.renameFile(f.getAbsolutePath(), errorFile, true);
					} catch (IOException e1) {
						LOGGER.error(
								"Failed to move file : " + f.getAbsolutePath() + " to error file : " + errorFile,
								e1);
					}

					// The exception message becomes the status text shown for this file in the
					// report.
					status.setStatusMessage(e.getMessage());
					status.setSuccess(false);
				}

				// Each file gets exactly one status, so the report and the totals cover every file
				// in the send folder.
				statuses.add(status);
			}

			Date sessionEndTime = new Date();

			int nbSuccess = 0;
			int nbError = 0;
			// The totals come from the statuses, so nbSuccess plus nbError equals the number of
			// files handled.
			for (SendDataStatus status : statuses) {
				if (status.isSuccess()) {
					nbSuccess++;
				} else {
					nbError++;
				}
			}

			// Final copy for the tray runnable below.
			final int nbErrorFinal = nbError;

			// write global and per-UID sessions

			SessionService sessionService = CdCOnlineClient.getEai().getApplicationContext()
					.getBean(SessionService.class);
			LOGGER.debug("Writing global session for application id");
			// One global record with a null uid, then one per uid met in this session, using zero
			// where a map has no entry for that uid.
			sessionService.writeSession(CdCOnlineClient.getEai().getSerial(), null, CdCOnlineClient.getEai()
					.getVersion(), sessionStartTime, sessionEndTime, nbSuccess, nbError);
			for (String uid : uids) {

				int nbSuccessForUid = nbSuccessByUid.get(uid) == null ? 0 : nbSuccessByUid.get(uid);
				int nbFailureForUid = nbFailureByUid.get(uid) == null ? 0 : nbFailureByUid.get(uid);

				LOGGER.debug("Writing specific session for uid {} with success {} and failure {}", uid,
						nbSuccessForUid, nbFailureForUid);

				sessionService.writeSession(CdCOnlineClient.getEai().getSerial(), uid, CdCOnlineClient.getEai()
						.getVersion(), sessionStartTime, sessionEndTime, nbSuccessForUid, nbFailureForUid);
			}

			// The path is returned even when the report could not be written, so the mail step
			// below must cope with a missing or partial file.
			final String reportFilename = createReport(sessionStartTime, sessionEndTime, nbSuccess, nbError, statuses);

			// The address list is split on commas, each part trimmed and blanks skipped; the first
			// argument to mailReport is true only when no file failed. A read failure of the
			// report aborts all mails and is only logged.
			if (CdCOnlineClient.getPreferences().isNotify()) {
				File reportFile = new File(reportFilename);
				LOGGER.debug("Sending notification email to {}", CdCOnlineClient.getPreferences().getNotifyEmail());
				try {
					byte[] document = FileUtils.readFileToByteArray(reportFile);
					MailService mailService = CdCOnlineClient.getEai().getApplicationContext()
							.getBean(MailService.class);
					for (String email : CdCOnlineClient.getPreferences().getNotifyEmail().split(",")) {
						if (!CommonStringUtils.isBlank(email.trim())) {
							mailService.mailReport(nbError == 0, email.trim(), reportFile.getName(), document);
						}
						LOGGER.info("Notification email has been sent successfully sent to {}", CdCOnlineClient
								.getPreferences().getNotifyEmail());
					}
				} catch (Exception e) {
					LOGGER.error("Failed to send notification email.", e);
				}
			}

			// write last session date in preferences
			CdCOnlineClient.getPreferences().setLastSession(sessionStartTime);
			// A failed write is only logged; the last session date has already been set in memory.
			try {
				CdCOnlineClient.getPreferences().write();
			} catch (Exception e) {
				LOGGER.error("Failed to write preferences in send data job", e);
			}

			// display end of session
			Display.getDefault().syncExec( new Runnable() {
				@Override
				public void run() {
					// Refreshes the tray menu after the last session date was set above.
					CdCOnlineClient.getTray().updateMenu();
				}
			});
			// Clicking the tooltip opens the PDF report with the system handler, on macOS and Windows
			// only.
			Display.getDefault().syncExec( new Runnable() {
				@Override public void run() {

					CdCOnlineClient.getTray().hideToolTip();
					// The text and icon depend only on whether any file failed in this session.
					CdCOnlineClient.getTray().showToolTip(
							MessageUtils.getMessage("tray.session.end.title"),
							MessageUtils.getMessage(nbErrorFinal==0?"tray.session.end.message.ok":"tray.session.end.message.error"),
									nbErrorFinal==0?SWT.ICON_INFORMATION:SWT.ICON_ERROR,
											new Listener() {
												public void handleEvent(Event event) {
													try {
														if (OSUtils.getCurrentOS() == OS.MAC) {
															// waitFor keeps the listener on the UI thread until
															// the open command returns.
															Runtime.getRuntime().exec(new String[] { "/usr/bin/open", reportFilename }).waitFor();
														} else if (OSUtils.getCurrentOS() == OS.WINDOWS) {
															Runtime.getRuntime().exec(new String[] { "explorer.exe", reportFilename }).waitFor();
														}
													} catch (Exception e) {
														LOGGER.error("Failed to open report when clicking on tray notification.", e);
													}
												}
											},
											30000);
				}
			});

			LOGGER.debug("Send Data Job is done.");
			return;

		} else {
			// Receiving happens only in runs that found nothing to send.
			LOGGER.debug("Nothing to send. Starting Receive Data job...");

			ResponseService responseService = CdCOnlineClient.getEai().getApplicationContext()
					.getBean(ResponseService.class);

			// The same Reponses folder that the first directory scan skips.
			String responsesFolderDirectory = CdCOnlineClient.getPreferences().getDataDirectory()
					+ File.separator + "Reponses";
			// Created up front so the writes and the canonical path check work from an existing
			// base folder.
			new File(responsesFolderDirectory).mkdirs();

			int nbResponses = 0;

			// check for response for each GLN
			for (String gln : CdCOnlineClient.getPreferences().getGlns()) {
				LOGGER.debug("Checking responses for gln : {}", gln);
				// Null and an empty list are both treated as no documents for this GLN.
				List<ResponseDocument> responseDocuments = responseService.getResponseDocuments(gln);

				if (responseDocuments != null && responseDocuments.size() != 0) {
					LOGGER.debug("Documents are available for gln {} : {}", gln, responseDocuments.size());
					for (ResponseDocument responseDocument : responseDocuments) {
						LOGGER.debug("Fetched document {} for gln {}", responseDocument.getFileName(), gln);
						try {
							// The file name comes from the server, so the path is checked against
							// the responses folder before anything is written.
							File responseFile = new File(responsesFolderDirectory + File.separator
									+ responseDocument.getFileName());
							if (!isInsideDirectory(new File(responsesFolderDirectory), responseFile)) {
								throw new IOException("Response file name points outside the responses directory : "
										+ responseDocument.getFileName());
							}
							// Creates missing parent folders and overwrites an existing file of
							// the same name; only successful writes are counted.
							FileUtils.writeByteArrayToFile(responseFile, responseDocument.getContent());
							nbResponses++;
						} catch (Exception e) {
							// A failed document is logged together with its content and the loop
							// goes on with the next one; a failure to log the content is ignored.
							LOGGER.error("Failed to write response file {} to disk for gln {}",
									responseDocument.getFileName(), gln);
							try {
								LOGGER.error(new String(responseDocument.getContent(), "UTF-8"));
							} catch (Exception e1) {
							}
						}
					}
				} else {
					LOGGER.debug("No documents available for gln : {}", gln);
				}
			}

			// The tooltip is shown only if at least one response was written.
			if (nbResponses > 0) {
				LOGGER.info("{} responses have been fetched from server.", nbResponses);
				final int nb = nbResponses;
				// asyncExec, unlike the send branch, does not make the job thread wait for the
				// tooltip.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						CdCOnlineClient.getTray().hideToolTip();
						CdCOnlineClient.getTray().showToolTip(
								MessageUtils.getMessage("tray.session.response.title"), 
								MessageUtils.getMessage(nb==1?"tray.session.response.message.one"
										:"tray.session.response.message.many"), 
										SWT.ICON_INFORMATION, null, 30000);
					}
				});
			}

			LOGGER.debug("Receive Data Job is done.");
			return;
		}
	}

	/**
	 * Builds a landscape A4 PDF with a summary row and one table per owner GLN, then stamps a page
	 * footer in a second pass; it always returns the file path and only logs failures.
	 */
	protected String createReport(Date sessionStartTime, Date sessionEndTime, int nbSuccess, int nbError,
			List<SendDataStatus> statuses) {

		// The name encodes start and end in epoch milliseconds plus both counts: a start at 1000,
		// an end at 5000, 3 successes and 1 error give report_1000_5000_3_1.pdf.
		String reportFileName = CdCOnlineClient.getEai().getBaseDirectory() + File.separator + "reports" + File.separator + "report_"
				+ sessionStartTime.getTime() + "_" + sessionEndTime.getTime() + "_" + nbSuccess + "_" + nbError
				+ ".pdf";

		LOGGER.debug("Creating pdf report with file : {}", reportFileName);

		Document document = new Document(PageSize.A4.rotate());
		try {
			// Define fonts for each section
			Font titleFont = FontFactory.getFont("Arial", 11, Font.BOLD);
			Font doctorFont = FontFactory.getFont("Arial", 10, Font.BOLD);
			Font headerFont = FontFactory.getFont("Arial", 8, Font.BOLD);
			Font headerValueFont = FontFactory.getFont("Arial", 8, Font.NORMAL);
			Font cellFont = FontFactory.getFont("Arial", 7, Font.NORMAL);

			// The writer binds the document to the file, and the document must be opened before
			// any content is added.
			PdfWriter.getInstance(document, new FileOutputStream(reportFileName));
			document.open();
			Chunk separator = new Chunk(new DottedLineSeparator());

			// Add a title with a nice font
			Paragraph pTitle = new Paragraph();
			pTitle.setFont(titleFont);
			pTitle.add(new Chunk("Rapport de transmission au Centre de Confiance"));
			pTitle.add(separator);
			document.add(pTitle);

			// Add a summary of the results
			PdfPTable summaryTable = new PdfPTable(8);
			summaryTable.setWidthPercentage(100);
			summaryTable.setSpacingBefore(20);

			// Add header cells with a nice background color

			PdfPCell summaryCell = createHeaderCell(MessageUtils.getMessage("report.starttime"), headerFont);
			summaryTable.addCell(summaryCell);
			summaryCell = createSummaryValueCell(new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(sessionStartTime), headerValueFont);
			summaryTable.addCell(summaryCell);

			summaryCell = createHeaderCell(MessageUtils.getMessage("report.endtime"), headerFont);
			summaryTable.addCell(summaryCell);
			summaryCell = createSummaryValueCell(new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(sessionEndTime), headerValueFont);
			summaryTable.addCell(summaryCell);

			summaryCell = createHeaderCell(MessageUtils.getMessage("report.nbsuccess"), headerFont);
			summaryTable.addCell(summaryCell);
			summaryCell = createSummaryValueCell(Integer.toString(nbSuccess), headerValueFont);
			summaryTable.addCell(summaryCell);

			summaryCell = createHeaderCell(MessageUtils.getMessage("report.nberror"), headerFont);
			summaryTable.addCell(summaryCell);
			summaryCell = createSummaryValueCell(Integer.toString(nbError), headerValueFont);
			summaryTable.addCell(summaryCell);
			document.add(summaryTable);

			// make GLN list
			List<String> glns = new ArrayList<String>();
			for (SendDataStatus status : statuses) {
				if (!glns.contains(status.getOwnerId())) {
					if (status.getOwnerId() == null) {
						if (!glns.contains("?")) {
							glns.add("?");
						}
					} else {
						glns.add(status.getOwnerId());
					}
				}
			}
			Collections.sort(glns);

			for (String gln : glns) {

				// A blank name, which also covers the "?" group when it has no configured name,
				// falls back to a fixed label.
				String name = CdCOnlineClient.getPreferences().getCompleteNameForGln(gln);
				if (CommonStringUtils.isBlank(name)) {
					name = "Médecin non déclaré";
				}

				Paragraph doctorTitle = new Paragraph();
				doctorTitle.setFont(doctorFont);
				doctorTitle.add(new Chunk(name + " (" + gln + ")"));
				doctorTitle.setSpacingBefore(20);
				doctorTitle.setSpacingAfter(5);
				document.add(doctorTitle);

				// Create a table and specify column widths
				PdfPTable table = new PdfPTable(5);

				// Relative widths summing to 8.5: the status column gets 3/8.5, about 35% of the
				// width, and the file name 1.5/8.5, about 18%.
				float[] columnWidths = { 1.5f, 1, 1, 2.0f, 3.0f };
				table.setWidths(columnWidths);

				table.setWidthPercentage(100);

				// Add header cells with a nice background color
				PdfPCell headerCell = createHeaderCell(MessageUtils.getMessage("report.filename"), headerFont);
				table.addCell(headerCell);
				headerCell = createHeaderCell(MessageUtils.getMessage("report.documenttype"), headerFont);
				table.addCell(headerCell);
				headerCell = createHeaderCell(MessageUtils.getMessage("report.businessid"), headerFont);
				table.addCell(headerCell);
				headerCell = createHeaderCell(MessageUtils.getMessage("report.comment"), headerFont);
				table.addCell(headerCell);
				headerCell = createHeaderCell(MessageUtils.getMessage("report.status"), headerFont);
				table.addCell(headerCell);

				// The first row is repeated as a header on every page the table spans.
				table.setHeaderRows(1);

				// Add data cells with different background colors based on success status
				for (SendDataStatus status : statuses) {

					// A status belongs to this group when its owner equals the group GLN, or when
					// it has no owner and the group is "?", so each status appears under exactly
					// one group.
					if (status.getOwnerId() == null && gln.equals("?") || 
						(status.getOwnerId() != null && status.getOwnerId().equals(gln))) {
						
						headerCell = new PdfPCell(new Paragraph(status.getFileName(), cellFont));
						headerCell.setPadding(5);
						table.addCell(headerCell);

						headerCell = new PdfPCell(new Paragraph(status.getDocumentType(), cellFont));
						headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
						headerCell.setPadding(5);
						table.addCell(headerCell);

						headerCell = new PdfPCell(new Paragraph(status.getBusinessId(), cellFont));
						headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
						headerCell.setPadding(5);
						table.addCell(headerCell);

						headerCell = new PdfPCell(new Paragraph(status.getComment(), cellFont));
						headerCell.setPadding(5);
						table.addCell(headerCell);

						// Successful files show a green OK cell, failed ones their error text on
						// red.
						if (status.isSuccess()) {
							headerCell = new PdfPCell(new Paragraph(MessageUtils.getMessage("report.status.ok"), cellFont));
							headerCell.setPadding(5);
							headerCell.setBackgroundColor(new Color(98, 211, 22));
							table.addCell(headerCell);
						} else {
							headerCell = new PdfPCell(new Paragraph(status.getStatusMessage(), cellFont));
							headerCell.setPadding(5);
							headerCell.setBackgroundColor(new Color(232, 95, 95));
							table.addCell(headerCell);
						}
					}
				}
				document.add(table);
			}
			// The document is closed first so the page count is final, because the footer states
			// the total.
			document.close();

			// The second pass reads the finished file and stamps a footer under the content of
			// every page.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PdfReader reader = new PdfReader(reportFileName);
			PdfStamper stamper = new PdfStamper(reader, baos);
			PdfContentByte under = null;

			int totalPages = reader.getNumberOfPages();
			// PdfReader numbers pages from 1 through getNumberOfPages.
			for (int page = 1; page <= totalPages; page++) {
				under = stamper.getUnderContent(page);

				// text
				String pageXofY = "Rapport de transmission du " + new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(sessionStartTime) + " - Page " + page + " de " + totalPages;
				// Right-aligned at x=230, y=28 points without rotation, so the footer text ends
				// 230 points from the left edge, near the bottom of the page.
				ColumnText.showTextAligned(under, Element.ALIGN_RIGHT,
						new Phrase(pageXofY, cellFont),
						230f, 28f, 0);
			}
			// The stamped bytes are buffered in memory and written over the same file only after
			// the reader is closed.
			reader.close();
			stamper.close();
			FileUtils.writeByteArrayToFile(new File(reportFileName), baos.toByteArray());
		} catch (Exception e) {
			// On failure the path is still returned, and the file may be missing or only partly
			// written.
			LOGGER.error("Failed to create report : " + reportFileName, e);
		} finally {
			// Closing the document closes its file, also when the report failed half-way.
			if (document.isOpen()) {
				document.close();
			}
		}

		return reportFileName;
	}

	/**
	 * Resolves both paths to canonical form so ".." segments cannot escape, and appends a
	 * separator so a sibling with the same prefix is rejected. With the base /d/Reponses, the path
	 * /d/Reponses2/x.xml is refused and the name ../x resolves to /d/x, which is refused too.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String basePath = directory.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Header style: bold label, centred, on grey.
	 */
	private PdfPCell createHeaderCell(String content, Font headerFont) {
		PdfPCell headerCell = new PdfPCell(new Paragraph(content, headerFont));
		headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		headerCell.setBackgroundColor(new Color(200, 200, 200)); // Set a nice background color
		headerCell.setPadding(5);
		return headerCell;
	}

	/**
	 * Value style for the summary row: left-aligned on white.
	 */
	private PdfPCell createSummaryValueCell(String content, Font headerFont) {
		PdfPCell headerCell = new PdfPCell(new Paragraph(content, headerFont));
		headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
		headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		headerCell.setBackgroundColor(new Color(255, 255, 255)); // Set a nice background color
		headerCell.setPadding(5);
		return headerCell;
	}

	/**
	 * Converts text written as year-month-day with dashes into day.month.year with dots by parsing
	 * it with the first pattern and formatting it with the second.
	 */
	private String formatStringDateToString(String dateToFormat) {
		SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat newFormatter = new SimpleDateFormat("dd.MM.yyyy");

		Date formatDate = null;
		try {
			formatDate = oldFormatter.parse(dateToFormat);
		} catch (ParseException e) {
			LOGGER.error("Failed to format String date", e);
		}

		return newFormatter.format(formatDate);
	}
}
