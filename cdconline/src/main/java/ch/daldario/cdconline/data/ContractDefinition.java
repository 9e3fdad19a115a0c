package ch.daldario.cdconline.data;

import java.util.Date;

/**
 * A contract an account has to accept, shown from its url; the signature date is set once the
 * doctor accepted it.
 */
public class ContractDefinition {
  private String title;
  private String url;
  /**
   * Null while the contract is unsigned. The setter accepts any value, including null, and does
   * not look at an earlier date.
   */
  private Date signatureDate;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Date getSignatureDate() {
    return signatureDate;
  }

  public void setSignatureDate(Date signatureDate) {
    this.signatureDate = signatureDate;
  }
}
