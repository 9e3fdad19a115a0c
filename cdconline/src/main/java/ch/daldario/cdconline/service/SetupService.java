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
   * Logs in as admin with the admin login name and password given, for the user with the login
   * name given.
   *
   * @param adminLogin
   *          the login name of the admin to try to authenticate.
   * @param adminPassword
   *          the password of the admin to try.
   * @param login
   *          the login name (id) of the user whose account is wanted.
   * @return <code>AccountInformation</code> for the user with that login name.
   */
  public AccountInformation adminLogin(java.lang.String adminLogin,
      java.lang.String adminPassword, java.lang.String login);

  /**
   * Declares an installation for the given accounts.
   *
   * @param serial
   *          the serial of the installation.
   * @param version
   *          the software version installed.
   * @param uids
   *          the accounts using the installation.
   * @return <code>true</code> if the installation was declared.
   */
  public boolean declareInstall(java.lang.String serial, java.lang.String version,
      List<java.lang.String> uids);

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
