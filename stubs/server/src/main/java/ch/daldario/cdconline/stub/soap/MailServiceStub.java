// Stand-in for the trust center's MailService: no mail server here, each mail is written to
// <work>/outbox/ as mail-<date>-<n>.pdf (the report) and mail-<date>-<n>.txt (recipient,
// subject, success flag).
package ch.daldario.cdconline.stub.soap;

import ch.daldario.cdconline.service.MailService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailServiceStub implements MailService {

	private static final Logger LOGGER = LogManager.getLogger(MailServiceStub.class);

	private final File outbox;

	public MailServiceStub(File workDir) {
		this.outbox = new File(workDir, "outbox");
	}

	@Override
	public synchronized void mailReport(boolean success, String recipient, String subject, byte[] report) {
		outbox.mkdirs();
		String base = "mail-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
		int n = 1;
		while (new File(outbox, base + "-" + n + ".txt").exists()) {
			n++;
		}
		String name = base + "-" + n;
		String text = "destinataire=" + recipient + "\n" + "sujet=" + subject + "\n" + "succes=" + success + "\n"
				+ "rapport=" + name + ".pdf\n";
		try {
			Files.write(new File(outbox, name + ".pdf").toPath(), report);
			Files.write(new File(outbox, name + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		LOGGER.info("mailReport à {} ({}) : {}", recipient, subject, name);
	}
}
