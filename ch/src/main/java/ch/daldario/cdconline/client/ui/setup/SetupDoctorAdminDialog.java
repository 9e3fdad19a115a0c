/*
 * Collects an admin login, an admin password and a doctor login, and on Finish asks the
 * SetupService bean from the client's application context to perform the admin login for that
 * doctor. Key releases in the three fields, and focus entering the password field, call
 * activateFinishButton. It enables Finish only when none of the fields is blank. Paint listeners
 * draw gray hints into empty, unfocused fields. On SUCCESS the dialog closes and keeps the
 * returned AccountInformation. Any other status shows a message chosen by that status and resets
 * accountInformation to null. An exception shows a connection error. After the dialog closes, the
 * caller reads isCanceled and getAccountInformation.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.component.MessageDialog;
import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.TitleAreaDialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration dialog for Doctor Admin Login.
 */
public class SetupDoctorAdminDialog extends TitleAreaDialog {

	/**
	 * Set by initContent to the dialog's content area.
	 */
	protected Composite									composite;
	protected Shell										shell;
	/**
	 * Set to true only by the cancel button; closing through a successful Finish leaves it false.
	 */
	protected boolean									canceled			= false;
	/**
	 * Holds the latest service response only while it is being checked, and keeps it after a
	 * SUCCESS.
	 */
	protected AccountInformation						accountInformation	= null;

	/** Logger for this class. */
	private static final Logger							LOGGER				= LogManager.getLogger(SetupDoctorAdminDialog.class);
	/**
	 * These three fields are read both by activateFinishButton and by the Finish click handler.
	 */
	private Text										adminLoginText;
	private Text										adminPasswordText;
	private Text										loginText;
	/**
	 * Assigned in initButtons; activateFinishButton dereferences it, so key events must arrive
	 * after initButtons has run.
	 */
	private PlayskoolButton								finishButton;

	/**
	 * Creates a new doctor admin login dialog.
	 *
	 * @param parent the parent shell
	 */
	public SetupDoctorAdminDialog(final Shell parent) {
		// Sets a fixed 700 by 550 size, the window text and title, and the icon, then centers the
		// dialog.
		super(parent);
		setWidth(700);
		setHeight(550);
		setText(MessageUtils.getMessage("setup.doctor.admin.title"));
		setTitle(MessageUtils.getMessage("setup.doctor.admin.title"));
		setIcon(ImageUtils.getOsImage("/img/doctor_add.png"));
		setDescription("");
		setCentered();
	}

	/**
	 * Init content.
	 *
	 * @param shell the shell
	 * @return the composite
	 */
	@Override
	public Composite initContent(final Shell shell) {
		composite = new Composite(shell, SWT.NONE);
		final GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginWidth = 10;
		compositeLayout.marginHeight = 20;
		composite.setLayout(compositeLayout);

		final Label label = new Label(composite, SWT.WRAP | SWT.LEFT);
		label.setText(MessageUtils.getMessage("setup.doctor.admin.text"));
		final GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);

		// A nested grid of icon-plus-field rows, centered horizontally in the content area.
		final Composite loginComposite = new Composite(composite, SWT.SINGLE);
		// A white background for the login block.
		loginComposite.setBackground(new Color(getShell().getDisplay(), 255, 255, 255));
		// The equal-width flag passed here is turned off again below, so the icon column can stay
		// narrower than the text column.
		final GridLayout loginCompositeLayout = new GridLayout(2, true);
		loginCompositeLayout.marginHeight = 10;
		loginCompositeLayout.horizontalSpacing = 20;
		loginCompositeLayout.verticalSpacing = 20;
		loginCompositeLayout.makeColumnsEqualWidth = false;
		loginComposite.setLayout(loginCompositeLayout);
		final GridData loginCompositeData = new GridData();
		loginCompositeData.grabExcessHorizontalSpace = true;
		loginCompositeData.horizontalAlignment = SWT.CENTER;
		loginComposite.setLayoutData(loginCompositeData);

		// The grid fills left to right, so creating an icon label and then its text field pairs
		// them on one row.
		final Label adminLoginLabel = new Label(loginComposite, SWT.RIGHT);
		adminLoginLabel.setImage(ImageUtils.getOsImage("/img/user.png"));
		final GridData adminLoginLabelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		adminLoginLabelData.horizontalAlignment = SWT.RIGHT;
		adminLoginLabelData.grabExcessHorizontalSpace = true;
		adminLoginLabel.setLayoutData(adminLoginLabelData);

		adminLoginText = new Text(loginComposite, SWT.BORDER | SWT.LEFT);
		final GridData adminLoginTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// widthHint fixes the preferred field width at 300 pixels.
		adminLoginTextData.widthHint = 300;
		adminLoginText.setLayoutData(adminLoginTextData);
		FontUtils.changeFontSize(adminLoginText, 24);
		// The Finish state is re-evaluated after each key release in this field.
		adminLoginText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				activateFinishButton();
			}
		});
		// Draw a placeholder hint while the field is empty and unfocused
		adminLoginText.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// The hint is only painted over the widget, not set as its text, so getText stays
				// empty and the Finish check is unaffected.
				if (adminLoginText.getText().length() < 1 && !adminLoginText.isFocusControl()) {
					final GC gc = event.gc;
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					gc.drawText("Nom d'utilisateur (admin)", 4, 4);
				}
			}
		});

		final Label passwordLabel = new Label(loginComposite, SWT.RIGHT);
		passwordLabel.setImage(ImageUtils.getOsImage("/img/lock.png"));
		final GridData passwordLabelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		passwordLabelData.horizontalAlignment = SWT.RIGHT;
		passwordLabelData.grabExcessHorizontalSpace = true;
		passwordLabel.setLayoutData(passwordLabelData);

		adminPasswordText = new Text(loginComposite, SWT.PASSWORD | SWT.BORDER | SWT.LEFT);
		final GridData adminPasswordTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
		adminPasswordTextData.widthHint = 300;
		adminPasswordText.setLayoutData(adminPasswordTextData);
		FontUtils.changeFontSize(adminPasswordText, 24);
		// Redrawing on focus-in repaints the field so the hint vanishes as soon as focus enters;
		// the Finish state is rechecked as well.
		adminPasswordText.addListener(SWT.FocusIn, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				adminPasswordText.redraw();
				activateFinishButton();
			}
		});
		// Unlike the other placeholders, this one has a font of its own, disposed with the field.
		final Font font = new Font(Display.getCurrent(), "Segoe UI Light", FontUtils.getFontSize(24), SWT.NORMAL);
		// Releases the hint font when the password field is disposed, since the font is created
		// here rather than taken from the system.
		adminPasswordText.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				font.dispose();
			}
		});
		// Same empty-and-unfocused rule as the other hints, but drawn with the dedicated font.
		adminPasswordText.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				if (adminPasswordText.getText().length() < 1 && !adminPasswordText.isFocusControl()) {
					final GC gc = event.gc;
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					gc.setFont(font);
					gc.drawText("Mot de passe", 4, 4);
				}
			}
		});
		adminPasswordText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				activateFinishButton();
			}
		});

		// Third row: the doctor's login that the admin acts for.
		final Label loginLabel = new Label(loginComposite, SWT.RIGHT);
		loginLabel.setImage(ImageUtils.getOsImage("/img/user.png"));
		final GridData loginLabelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		loginLabelData.horizontalAlignment = SWT.RIGHT;
		loginLabelData.grabExcessHorizontalSpace = true;
		loginLabel.setLayoutData(loginLabelData);

		loginText = new Text(loginComposite, SWT.BORDER | SWT.LEFT);
		final GridData loginTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
		loginTextData.widthHint = 300;
		loginText.setLayoutData(loginTextData);
		FontUtils.changeFontSize(loginText, 24);
		loginText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				activateFinishButton();
			}
		});
		loginText.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				if (loginText.getText().length() < 1 && !loginText.isFocusControl()) {
					final GC gc = event.gc;
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					gc.drawText("Nom d'utilisateur (médecin)", 4, 4);
				}
			}
		});
		return composite;
	}

	/**
	 * Empty: this dialog does nothing beyond building its content and buttons.
	 */
	@Override
	public void show() {
	}

	/**
	 * Inits the Button.
	 *
	 * @param buttonBar the button bar
	 */
	@Override
	public void initButtons(final Composite buttonBar) {

		// Customise the button Bar
		((GridLayout)buttonBar.getLayout()).numColumns = 2;

		// Cancel leaves accountInformation as it is and only records the cancellation.
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("cancel"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				canceled = true;
				getShell().close();
			}
		});
		// The reference is kept so activateFinishButton can enable and disable this button.
		finishButton = new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("finish"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				// Field values are read at click time, so they match the text currently shown.
				final String adminLogin = adminLoginText.getText();
				final String adminPassword = adminPasswordText.getText();
				final String login = loginText.getText();
				LOGGER.debug("Calling webservice");
				try {
					// The service bean is looked up on each click; a lookup failure falls into the
					// same catch as a failed call.
					final SetupService setupService = CdCOnlineClient.getEai().getApplicationContext().getBean(SetupService.class);
					// Logs both user names but not the password.
					LOGGER.debug("Admin Login {} {}", adminLogin, login);
					AccountInformation response = setupService.adminLogin(adminLogin, adminPassword, login);
					// The response is stored before its status is checked; a failed login
					// clears it again below.
					accountInformation = response;
					// On SUCCESS the dialog closes with accountInformation still holding the
					// response.
					if (response.getStatus() == LoginStatus.SUCCESS) {
						getShell().close();
					} else {
						// The status selects a message key. For example, NOT_ADMIN gives
						// "not_admin", whose title and text are read from
						// "registration.doctor.login.error.not_admin.title" and ".message". Any
						// status without a case uses "not_allowed".
						String key = null;
						switch (response.getStatus()) {
							case BAD_CREDENTIALS:
								key = "bad_credentials_admin";
								break;
							case BAD_ACCOUNT:
								key = "bad_account";
								break;
							case NOT_ADMIN:
								key = "not_admin";
								break;
							case UNKOWN_LOGIN:
								key = "unknown_login";
								break;
							default:
								key = "not_allowed";
								break;
						}
						// Show dialog
						final MessageDialog messageDialog = new MessageDialog(getShell(), MessageUtils.getMessage("registration.doctor.login.error." + key + ".title"), "", ImageUtils.getOsImage("/img/setup_cancel.png"),
								MessageUtils.getMessage("registration.doctor.login.error." + key + ".message"));
						messageDialog.setHeight(350);
						messageDialog.open();
						// The dialog stays open so the user can correct the fields and try again.
						accountInformation = null;
					}
				} catch (final Exception e) {
					// Any exception from the lookup or the call ends up here; the dialog stays
					// open for another try.
					LOGGER.error("Failed to contact Trust Center", e);

					// Show dialog
					final MessageDialog messageDialog = new MessageDialog(getShell(), MessageUtils.getMessage("error.tc_connection.title"), "", ImageUtils.getOsImage("/img/no_connection.png"), MessageUtils.getMessage("error.tc_connection.message"));
					messageDialog.setHeight(350);
					messageDialog.open();
				}
			}
		});

		// Repaints the bar so both buttons appear.
		redrawButtons();
	}

	/**
	 * Gets the status of the cancel dialog.
	 *
	 * @return the status
	 */
	public boolean isCanceled() {
		// True once the cancel button was pressed.
		return canceled;
	}

	/**
	 * Gets the account Info.
	 *
	 * @return the account information
	 */
	public AccountInformation getAccountInformation() {
		// Null until the finish button has made a successful admin login.
		return accountInformation;
	}

	/**
	 * Activate Finish Button
	 */
	private void activateFinishButton() {
		// Finish is enabled only when all three fields are non-blank; one blank field is enough to
		// disable it.
		if (CommonStringUtils.isBlank(adminLoginText.getText()) || CommonStringUtils.isBlank(adminPasswordText.getText()) || CommonStringUtils.isBlank(loginText.getText())) {
			finishButton.setEnabled(false);
		} else {
			finishButton.setEnabled(true);
		}

		// The bar is repainted so the new enabled state shows immediately.
		redrawButtons();
	}
}
