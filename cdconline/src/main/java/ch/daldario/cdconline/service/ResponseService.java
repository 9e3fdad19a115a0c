package ch.daldario.cdconline.service;

import ch.daldario.cdconline.data.ResponseDocument;

import java.util.List;

import javax.jws.WebService;

/**
 * Returns <code>ResponseDocument</code>s to the client for downloading.
 *
 */
@WebService(targetNamespace="http://cdconline.daldario.ch/")
public interface ResponseService {

  /**
   * Determines the <code>ResponseDocument</code>s to be downloaded by the client and returns them.
   *
   * @param gln
   *          the GLN to look up the documents for.
   * @return the list of <code>ResponseDocument</code>s found.
   */
  public List<ResponseDocument> getResponseDocuments(java.lang.String gln);
}
