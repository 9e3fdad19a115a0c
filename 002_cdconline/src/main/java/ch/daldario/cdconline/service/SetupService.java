package ch.daldario.cdconline.service;

import ch.daldario.cdconline.data.AccountInformation;
import ch.daldario.cdconline.data.ContractDefinition;

import java.util.List;

import javax.jws.WebService;

/**
 * This interface defines methods to allow an installation to log in, declare itself and sign
 * contracts.
 *
 */
@WebService(targetNamespace="http://cdconline.daldario.ch/")
public interface SetupService {

  /**
   * Logs in with the login name and password given.
   *
   * @param login
   *          the login name (id) of the user to try to authenticate.
   * @param password
   *          the password of the user to try.
   * @return <code>AccountInformation</code> for the identified and authenticated user.
   */
  public AccountInformation login(java.lang.String login,
      java.lang.String password);

  /**
   * Logs in as admin with the login name, password and admin password given.
   *
   * @param login
   *          the login name (id) of the user to try to authenticate.
   * @param password
   *          the password of the user to try.
   *
   * @param adminPassword
   *          the password of the admin to try.
   * @return <code>AccountInformation</code> for the identified and authenticated user.
   */
  public AccountInformation adminLogin(java.lang.String login,
      java.lang.String password, java.lang.String adminPassword);

  /**
   * Declares an installation for the given account.
   *
   * @param server
   *          the server of the installation.
   * @param accountId
   *          the account of the installation.
   * @param modules
   *          the modules installed.
   * @return <code>true</code> if the installation was declared.
   */
  public boolean declareInstall(java.lang.String server, java.lang.String accountId,
      List<java.lang.String> modules);

  /**
   * Signs the given contracts for the given account.
   *
   * @param account
   *          the account signing the contracts.
   * @param contracts
   *          the contracts to sign.
   */
  public void signContracts(java.lang.String account,
      List<ContractDefinition> contracts);
}
