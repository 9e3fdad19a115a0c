package ch.daldario.cdconline.service;

import java.util.Date;

import javax.jws.WebService;

/**
 * The SessionService is used to write usage data of a client session.
 */
@WebService(targetNamespace="http://cdconline.daldario.ch/")
public interface SessionService {

  /**
   * Writes a session record with the parameters passed.
   *
   * @param serial
   *          the serial of the client's installation.
   * @param uid
   *          the account for which the client was working, or <code>null</code> for the whole
   *          installation.
   * @param version
   *          the software version of the client.
   * @param start
   *          the date on which the session was begun.
   * @param end
   *          the date on which the session was ended.
   * @param successes
   *          the number of requests processed successfully in that session.
   * @param errors
   *          the number of requests resulting in errors.
   */
  public void writeSession(java.lang.String serial, java.lang.String uid,
      java.lang.String version, Date start, Date end, int successes, int errors);
}
