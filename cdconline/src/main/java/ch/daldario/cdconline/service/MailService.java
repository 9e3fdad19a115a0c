package ch.daldario.cdconline.service;

import javax.jws.WebService;

/**
 * Sends mails including PDF attachments.
 *
 */
@WebService(targetNamespace="http://cdconline.daldario.ch/")
public interface MailService {
  /**
   * Sends a mail with the given subject to the recipient including the given report.
   *
   * @param success
   *          whether the report is one of a session without errors.
   * @param recipient
   *          the mail address to send to.
   * @param subject
   *          the subject of the mail.
   * @param report
   *          the data of the PDF to include.
   */
  public void mailReport(boolean success, java.lang.String recipient, java.lang.String subject,
      byte[] report);
}
