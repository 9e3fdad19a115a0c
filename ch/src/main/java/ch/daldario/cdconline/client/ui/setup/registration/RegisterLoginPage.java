/*
 * Collects a user name and password, keeps the wizard's Next button enabled only while both are
 * non-blank, and on Next sends them to the setup service's login. A login already present among
 * the wizard's existing account informations is refused before any service call. The service
 * result is stored on the wizard; a non-success status shows an error dialog chosen by that status
 * and keeps the user on this page, while success leads to the contract page when the account has
 * contracts and to the end page otherwise. Any exception along the way is logged and reported as a
 * connection error.
 */
package ch.daldario.cdconline.client.ui.setup.registration;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.component.MessageDialog;
import ch.qualario.swt.component.ToolTipUtils;
import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.data.AccountInformation;
import ch.daldario.cdconline.data.LoginStatus;
import ch.daldario.cdconline.service.SetupService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class RegisterLoginPage extends WizardPage<RegisterWizard> {

  private static final Logger LOGGER = LogManager.getLogger(RegisterLoginPage.class);

  public RegisterLoginPage(final RegisterWizard wizard) {
    super(wizard);
  }

  @Override
  public String getTitle() {
    return MessageUtils.getMessage("registration.doctor.login.description");
  }

  /**
   * Both fields are created in show() and read by next() and activateNextButton(), so show() must
   * run before either of them.
   */
  private Text loginText;
  private Text passwordText;

  @Override
  public void show(final Composite mainComposite) {
    final Label label = new Label(mainComposite, SWT.WRAP | SWT.LEFT);
    label.setText(MessageUtils.getMessage("registration.doctor.login.text"));
    final GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
    label.setLayoutData(labelData);
    FontUtils.changeFontSize(label, 14);

    final Composite loginComposite = new Composite(mainComposite, SWT.SINGLE);
    loginComposite.setBackground(new Color(getWizard().getShell().getDisplay(), 255, 255, 255));
    final GridLayout loginCompositeLayout = new GridLayout(3, true);
    loginCompositeLayout.marginHeight = 50;
    loginCompositeLayout.horizontalSpacing = 20;
    loginCompositeLayout.verticalSpacing = 20;
    loginCompositeLayout.makeColumnsEqualWidth = false;
    loginComposite.setLayout(loginCompositeLayout);
    final GridData loginCompositeData = new GridData();
    loginCompositeData.grabExcessHorizontalSpace = true;
    loginCompositeData.horizontalAlignment = SWT.CENTER;
    loginComposite.setLayoutData(loginCompositeData);

    final Label loginLabel = new Label(loginComposite, SWT.RIGHT);
    loginLabel.setImage(ImageUtils.getOsImage("/img/user.png"));
    GridData loginLabelData = new GridData(SWT.FILL, SWT.FILL, true, true);
    loginLabelData.horizontalAlignment = SWT.RIGHT;
    loginLabelData.grabExcessHorizontalSpace = true;
    loginLabel.setLayoutData(loginLabelData);

    loginText = new Text(loginComposite, SWT.LEFT | SWT.BORDER);
    final GridData loginTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
    loginTextData.widthHint = 300;
    loginText.setLayoutData(loginTextData);
    FontUtils.changeFontSize(loginText, 24);

    // Re-checks the Next button after each key release, so typing or deleting turns it on or off
    // at once.
    loginText.addListener(SWT.KeyUp, new Listener() {

      @Override
      public void handleEvent(final Event event) {
        activateNextButton();
      }
    });
    loginText.addListener(SWT.Paint, new Listener() {

      @Override
      public void handleEvent(final Event event) {
        // Draws a gray placeholder over the empty field only while it lacks focus, so the hint
        // disappears as soon as the user clicks in.
        if (loginText.getText().length() < 1 && !loginText.isFocusControl()) {
          final GC gc = event.gc;
          gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
          gc.drawText("Nom d'utilisateur", 4, 4);
        }
      }
    });

    final Label loginQuestionLabel = new Label(loginComposite, SWT.NONE);
    loginQuestionLabel.setImage(ImageUtils.getOsImage("/img/question.png"));
    GridData loginQuestionLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    loginQuestionLabel.setLayoutData(loginQuestionLabelData);
    ToolTipUtils.addLabelTooltip(loginQuestionLabel, MessageUtils.getMessage("registration.doctor.login.login"));

    final Label passwordLabel = new Label(loginComposite, SWT.RIGHT);
    passwordLabel.setImage(ImageUtils.getOsImage("/img/lock.png"));
    GridData passwordLabelData = new GridData(SWT.FILL, SWT.FILL, true, true);
    passwordLabelData.horizontalAlignment = SWT.RIGHT;
    passwordLabelData.grabExcessHorizontalSpace = true;
    passwordLabel.setLayoutData(passwordLabelData);

    passwordText = new Text(loginComposite, SWT.LEFT | SWT.BORDER | SWT.PASSWORD);
    final GridData passwordTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
    passwordTextData.widthHint = 300;
    passwordText.setLayoutData(passwordTextData);
    FontUtils.changeFontSize(passwordText, 24);

    // Clear the password whenever the field gains focus
    passwordText.addListener(SWT.FocusIn, new Listener() {
      @Override
      public void handleEvent(final Event event) {
        // Coming back to the field therefore means typing the whole password again; the Next
        // button is re-checked because the now empty field must disable it.
        passwordText.setText("");
        passwordText.redraw();
        activateNextButton();
      }
    });

    // Overpaints the field with one "x" per character, or with a placeholder when empty and
    // unfocused, in a font of its own that is disposed with the field.
    final Font font = new Font(Display.getCurrent(), "Segoe UI Light", FontUtils.getFontSize(24), SWT.NORMAL);
    passwordText.addListener(SWT.Dispose, new Listener() {
      @Override
      public void handleEvent(final Event event) {
        font.dispose();
      }
    });
    passwordText.addListener(SWT.Paint, new Listener() {

      @Override
      public void handleEvent(final Event event) {
        // Same placeholder rule as the login field, here drawn in the page's own font; any typed
        // text is instead covered by the mask built below.
        if (passwordText.getText().length() < 1 && !passwordText.isFocusControl()) {
          final GC gc = event.gc;
          gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
          gc.setFont(font);

          gc.drawText("Mot de passe", 4, 4);
        } else {
          final GC gc = event.gc;
          gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
          gc.setFont(font);
          // The mask is built by repeated concatenation: a password of length 6 runs the loop six
          // times and yields xxxxxx, drawn at offset (4, 4) over the field.
          String content = "";
          for (int i = 0; i < passwordText.getText().length(); i++) {
            content += "x";
          }
          gc.drawText(content, 4, 4);
        }
      }
    });

    // Key releases in the password field refresh the Next button just as in the login field.
    passwordText.addListener(SWT.KeyUp, new Listener() {

      @Override
      public void handleEvent(final Event event) {
        activateNextButton();
      }
    });

    final Label passwordQuestionLabel = new Label(loginComposite, SWT.NONE);
    passwordQuestionLabel.setImage(ImageUtils.getOsImage("/img/question.png"));
    GridData passwordQuestionLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    passwordQuestionLabel.setLayoutData(passwordQuestionLabelData);
    ToolTipUtils.addLabelTooltip(passwordQuestionLabel, MessageUtils.getMessage("registration.doctor.login.password"));

    // Focus starts on the login field, so the password placeholder is painted and the password is
    // only cleared once the user moves into that field.
    loginText.setFocus();

    // Sets the first Next state; with both fields empty it starts disabled.
    activateNextButton();
  }

  @Override
  public void next() {
    final String login = loginText.getText();
    final String password = passwordText.getText();

    LOGGER.debug("Calling webservice");

    try {
      // The duplicate check compares logins with equals, so a difference in case or spacing counts
      // as another login; a match shows a dialog and returns without contacting the service.
      for (final AccountInformation existingInformation : getWizard().getExistingInformations()) {
        if (existingInformation.getLogin().equals(login)) {

          MessageDialog messageDialog = new MessageDialog(getWizard().getShell(), MessageUtils.getMessage("error.registration_double.title"), "",
              ImageUtils.getOsImage("/img/setup_cancel.png"), MessageUtils.getMessage("error.registration_double.message"));
          messageDialog.setHeight(350);
          messageDialog.open();
          return;
        }
      }

      // The service bean is fetched from the client's application context on every call instead of
      // being kept in a field.
      final SetupService setupService = CdCOnlineClient.getEai().getApplicationContext().getBean(SetupService.class);
      final AccountInformation response = setupService.login(login, password);

      // The response replaces the wizard's account information before its status is checked, so a
      // failed attempt also leaves its result on the wizard until the next try.
      getWizard().setAccountInformation(response);

      if (response.getStatus() != LoginStatus.SUCCESS) {
        String key = null;
        // Maps the status to a message key part: BAD_CREDENTIALS to bad_credentials, BAD_ACCOUNT
        // to bad_account and any other non-success status to not_allowed; the dialog then uses
        // registration.doctor.login.error.<part>.title and .message.
        switch (response.getStatus()) {
          case BAD_CREDENTIALS:
            key = "bad_credentials";
            break;
          case BAD_ACCOUNT:
            key = "bad_account";
            break;
          default:
            key = "not_allowed";
        }
        final MessageDialog messageDialog = new MessageDialog(getWizard().getShell(),
            MessageUtils.getMessage("registration.doctor.login.error." + key + ".title"), "",
            ImageUtils.getOsImage("/img/setup_cancel.png"), MessageUtils.getMessage("registration.doctor.login.error." + key + ".message"));
        messageDialog.setHeight(350);
        messageDialog.open();
        return;
      }

      // Accounts whose contract list is null or empty skip the contract pages and go straight to
      // the end page.
      if (getWizard().getAccountInformation().getContracts() != null && getWizard().getAccountInformation().getContracts().size() > 0) {
        getWizard().showPage(RegisterContractPage.class);
      } else {
        getWizard().showPage(RegisterEndPage.class);
      }
    } catch (final Exception e) {
      LOGGER.error("Failed to contact Trust Center", e);
      final MessageDialog messageDialog = new MessageDialog(getWizard().getShell(), MessageUtils.getMessage("error.tc_connection.title"), "",
          ImageUtils.getOsImage("/img/no_connection.png"), MessageUtils.getMessage("error.tc_connection.message"));
      messageDialog.setHeight(350);
      messageDialog.open();
    }
  }

  /**
   * Enables Next only when neither field is blank, then redraws the wizard buttons so the change
   * becomes visible.
   */
  private void activateNextButton() {
    if (CommonStringUtils.isBlank(loginText.getText()) || CommonStringUtils.isBlank(passwordText.getText())) {
      getWizard().getNextButton().setEnabled(false);
    } else {
      getWizard().getNextButton().setEnabled(true);
    }
    getWizard().redrawButtons();
  }
}
