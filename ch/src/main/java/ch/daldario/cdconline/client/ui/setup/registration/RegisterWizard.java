/*
 * Holds the state the registration pages share: the account information returned by login, the
 * accounts that already exist for the duplicate check, the index of the contract on display, and a
 * success flag. The login page comes first; finish() sets success before closing the window, while
 * cancel() drops the account information, so after closing a caller can tell a completed
 * registration from an abandoned one. The window is fixed at 700 by 700.
 */
package ch.daldario.cdconline.client.ui.setup.registration;

import ch.qualario.swt.component.Wizard;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.data.AccountInformation;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * With preConstruction, Spring's configurable support injects dependencies into instances made
 * with new before the constructor body runs.
 */
@Configurable(preConstruction = true)
public class RegisterWizard extends Wizard<RegisterWizard> {

  private static final Logger LOGGER = LogManager.getLogger(RegisterWizard.class);

  public RegisterWizard(final Shell parentShell) {
    super(parentShell);
  }

  @Override
  public String getTitle() {
    return MessageUtils.getMessage("registration.doctor.title");
  }

  @Override
  public Image getIcon() {
    return ImageUtils.getOsImage("/img/doctor_add.png");
  }

  @Override
  public int getWidth() {
    return 700;
  }

  @Override
  public int getHeight() {
    return 700;
  }

  @Override
  public void cancel() {
    // Cleared so that a cancelled wizard yields null from getAccountInformation.
    accountInformation = null;
    getShell().close();
  }

  @Override
  public void finish() {
    success = true;
    getShell().close();
  }

  @Override
  public Class<?> getFirstPageClass() {
    return RegisterLoginPage.class;
  }

  private AccountInformation accountInformation = null;
  private List<AccountInformation> existingInformations = null;

  /**
   * Starts at 0 and is only changed through the setter, which the contract page calls after each
   * signed contract.
   */
  private int currentContractIndex = 0;

  private boolean success = false;

  public AccountInformation getAccountInformation() {
    return accountInformation;
  }

  public int getCurrentContractIndex() {
    return currentContractIndex;
  }

  public void setCurrentContractIndex(final int currentContractIndex) {
    this.currentContractIndex = currentContractIndex;
  }

  public void setAccountInformation(final AccountInformation accountInformation) {
    this.accountInformation = accountInformation;
  }

  /**
   * Closes the window without setting success, unlike finish().
   */
  public void subscribeAndClose() {
    getShell().close();
  }

  public List<AccountInformation> getExistingInformations() {
    return existingInformations;
  }

  public void setExistingInformations(final List<AccountInformation> existingInformations) {
    this.existingInformations = existingInformations;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

}
