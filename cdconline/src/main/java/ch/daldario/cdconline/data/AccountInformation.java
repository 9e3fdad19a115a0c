/*
 * A mutable bean with one getter and one setter per field and no other logic; no field has an
 * initial value, so each reads as null until its setter runs.
 */
package ch.daldario.cdconline.data;

import java.util.Date;
import java.util.List;

/**
 * The account of a doctor as the trust center knows it, with its login status and the contracts
 * to sign.
 */
public class AccountInformation {
  /**
   * ClientFixture.account fills gln, uid, both names, login and subscription date, leaving eai,
   * version, contracts and status null.
   */
  private String gln;
  private String eai;
  private String uid;
  private String firstName;
  private String lastName;
  private String login;
  private String version;
  /**
   * The Date is kept and returned as the same object, so changing it through either side changes
   * this account.
   */
  private Date subscriptionDate;
  /**
   * Stored and returned by reference, not copied: adding to the list from getContracts changes
   * this account's contracts, and it stays null until setContracts runs.
   */
  private List<ContractDefinition> contracts;
  private LoginStatus status;

  public String getGln() {
    return gln;
  }

  public void setGln(String gln) {
    this.gln = gln;
  }

  public String getEai() {
    return eai;
  }

  public void setEai(String eai) {
    this.eai = eai;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public Date getSubscriptionDate() {
    return subscriptionDate;
  }

  public void setSubscriptionDate(Date subscriptionDate) {
    this.subscriptionDate = subscriptionDate;
  }

  public List<ContractDefinition> getContracts() {
    return contracts;
  }

  public void setContracts(List<ContractDefinition> contracts) {
    this.contracts = contracts;
  }

  public LoginStatus getStatus() {
    return status;
  }

  public void setStatus(LoginStatus status) {
    this.status = status;
  }
}
