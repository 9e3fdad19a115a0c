/*
 * Shows one contract of the logged-in account per visit: the contract at the wizard's current
 * index supplies the window title and the URL loaded into an embedded browser, and a clickable
 * check image below it must be switched on before Next, or Finish when it exists, is enabled.
 * next() stamps the shown contract with the current date as its signature date, moves the wizard's
 * contract index on by one, and shows this page class again until every contract has been passed,
 * then the end page. The page needs the wizard's account information to hold a contract list with
 * the index inside it.
 */
package ch.daldario.cdconline.client.ui.setup.registration;

import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.data.ContractDefinition;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;

public class RegisterContractPage extends WizardPage<RegisterWizard> {

  private static final Logger LOGGER = LogManager.getLogger(RegisterContractPage.class);

  public RegisterContractPage(final RegisterWizard wizard) {
    super(wizard);
  }

  @Override
  public String getTitle() {
    return "";
  }

  /**
   * Acceptance state behind the check image; flipped on every mouse-down and copied into the Next
   * and Finish buttons. show() disables Next but leaves this field as it is.
   */
  private boolean accepted = false;

  @Override
  public void show(final Composite mainComposite) {

    // Looks the contract up by the wizard's index; an index at or past the list size would throw
    // here, which next() avoids by switching to the end page once the index reaches the size.
    final ContractDefinition definition = getWizard().getAccountInformation().getContracts().get(getWizard().getCurrentContractIndex());

    getWizard().setTitle(definition.getTitle());
    getWizard().redrawTitle();
    Label label = new Label(mainComposite, SWT.WRAP | SWT.LEFT);
    label.setText(MessageUtils.getMessage("registration.doctor.contract.text"));

    GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
    label.setLayoutData(labelData);
    FontUtils.changeFontSize(label, 14);

    // Show as HTML
    Browser browser = null;
    // If the platform cannot create an embedded browser, SWT throws SWTError; the page then shows
    // an error box and ends the whole application with status -1 rather than going on without the
    // contract text.
    try {
      browser = new Browser(mainComposite, SWT.BORDER);
      final GridData browserLayoutData = new GridData(GridData.FILL_BOTH);
      browserLayoutData.verticalIndent = 10;
      browser.setLayoutData(browserLayoutData);
    } catch (final SWTError e) {
      final MessageBox messageBox = new MessageBox(getWizard().getShell(), SWT.ICON_ERROR | SWT.OK);
      messageBox.setMessage("Browser cannot be initialized.");
      messageBox.setText("Exit");
      messageBox.open();
      System.exit(-1);
    }
    browser.setUrl(definition.getUrl());

    final Composite checkboxComposite = new Composite(mainComposite, SWT.NONE);
    checkboxComposite.setBackground(new Color(getWizard().getShell().getDisplay(), 255, 255, 255));

    final GridLayout gridLayout = new GridLayout(2, true);
    gridLayout.horizontalSpacing = 10;
    gridLayout.makeColumnsEqualWidth = false;
    checkboxComposite.setLayout(gridLayout);
    final GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
    gridData.verticalIndent = 20;
    checkboxComposite.setLayoutData(gridData);

    final Label checkLabel = new Label(checkboxComposite, SWT.NONE);
    checkLabel.setImage(ImageUtils.getOsImage("/img/check.png"));
    checkLabel.addMouseListener(new MouseListener() {

      @Override
      public void mouseUp(final MouseEvent e) {
      }

      @Override
      public void mouseDown(final MouseEvent e) {
        // The image is chosen from the old state before the flip: unaccepted shows check_ok and
        // becomes accepted, accepted goes back to the plain check image.
        checkLabel.setImage(ImageUtils.getOsImage(accepted ? "/img/check.png" : "/img/check_ok.png"));
        accepted = !accepted;
        checkLabel.redraw();
        // The Next button is checked for disposal and the Finish button for null, as either may be
        // unavailable when the click arrives.
        if (!getWizard().getNextButton().isDisposed()) {
          getWizard().getNextButton().setEnabled(accepted);
        }
        if (getWizard().getFinishButton() != null) {
          getWizard().getFinishButton().setEnabled(accepted);
        }
        getWizard().redrawButtons();
      }

      @Override
      public void mouseDoubleClick(final MouseEvent e) {
      }
    });

    final Label acceptLabel = new Label(checkboxComposite, SWT.NONE);
    acceptLabel.setText(MessageUtils.getMessage("registration.doctor.contract.check"));
    GridData acceptLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);

    acceptLabel.setLayoutData(acceptLabelData);
    FontUtils.changeFontSize(acceptLabel, 14);

    // Every contract starts with Next disabled, so each one needs its own click on the check image
    // before the user can move on.
    getWizard().getNextButton().setEnabled(false);
  }

  @Override
  public void next() {
    int currentIndex = getWizard().getCurrentContractIndex();
    // Example with two contracts: index 0 is signed and becomes 1, 1 < 2 shows this page again;
    // then index 1 is signed and becomes 2, which is not below 2, so the end page follows.
    getWizard().getAccountInformation().getContracts().get(getWizard().getCurrentContractIndex()).setSignatureDate(new Date());
    currentIndex++;
    getWizard().setCurrentContractIndex(currentIndex);
    if (currentIndex < getWizard().getAccountInformation().getContracts().size()) {
      getWizard().showPage(RegisterContractPage.class);
    } else {
      getWizard().showPage(RegisterEndPage.class);
    }
  }

}
