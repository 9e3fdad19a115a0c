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
   * @param html
   *          whether the mail is sent as html (if <code>true</code>) or as text (if
   *          <code>false</code>).
   * @param recipient
   *          the mail address to send to.
   * @param subject
   *          the subject of the mail.
   * @param report
   *          the data of the PDF to include.
   */
  public void mailReport(boolean html, java.lang.String recipient, java.lang.String subject,
      byte[] report);
}
