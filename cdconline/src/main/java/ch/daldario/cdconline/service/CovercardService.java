package ch.daldario.cdconline.service;

import ch.daldario.cdconline.data.CovercardData;

import javax.jws.WebService;

/**
 * This interface defines methods to look up information about patients' personal details as
 * available on their covercard.
 *
 */
@WebService(targetNamespace="http://cdconline.daldario.ch/")
public interface CovercardService {

  /**
   * Looks up the card data for the given structure.
   *
   * @param cardData
   *          the data to lookup.
   * @return a structure with the card data filled in.
   */
  public CovercardData getCardData(
      CovercardData cardData);
}
