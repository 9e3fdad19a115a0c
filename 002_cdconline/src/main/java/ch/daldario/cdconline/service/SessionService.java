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
   * @param loginName
   *          the login name used to identify the account for which the client was working.
   * @param sessionId
   *          the client's session Id.
   * @param host
   *          the host the client is running on.
   * @param start
   *          the date on which the session was begun.
   * @param end
   *          the date on which the session was ended.
   * @param requests
   *          the total number of requests processed in that session.
   * @param errors
   *          the number of requests resulting in errors.
   */
  public void writeSession(java.lang.String loginName, java.lang.String sessionId,
      java.lang.String host, Date start, Date end, int requests, int errors);
}
