/*
 * Asks whether notifications should be sent and to which email address, then passes both choices
 * to the wizard. A clickable image serves as a checkbox: it flips the notify field and shows or
 * hides the email composite. updateNextButton runs after each toggle, after each key release in
 * the email field and once at the end of show; it enables Next unless notify is on with a blank
 * email. next stores the email only when notify is on, then goes to the web service page if the
 * wizard has that service enabled, otherwise to the doctors list page. When the client is already
 * started, the checkbox, email visibility and email text start from the saved preferences.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SetupNotificationPage extends WizardPage<SetupWizard> {

	/**
	 * Current checkbox state; mouseDown flips it and next copies it to the wizard.
	 */
	protected boolean notify = false;
	
	protected Text emailText;
	/**
	 * Kept as a field because the checkbox listener shows and hides it on each toggle.
	 */
	protected Composite emailComposite;
	
	public SetupNotificationPage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.notification.description");
	}

	@Override
	public void show(final Composite mainComposite) {
		// Disabled first; the updateNextButton call at the end of show sets the real state once
		// the prefilled values are in.
		getWizard().getNextButton().setEnabled(false);
		
		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.notification.text"));
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);
		
		// Checkbox
		Composite checkboxComposite = new Composite(mainComposite, SWT.NONE);
		checkboxComposite.setBackground(new Color(getWizard().getShell().getDisplay(), 255, 255, 255));
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.horizontalSpacing = 10;
		gridLayout.makeColumnsEqualWidth = false;
		checkboxComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gridData.verticalIndent = 20;
		checkboxComposite.setLayoutData(gridData);

		// Checkbox image, toggled on click
		final Label checkLabel = new Label(checkboxComposite, SWT.NONE);
		// Only a started client has preferences to read, so otherwise the checkbox starts
		// unchecked with notify left as it is.
		if (CdCOnlineClient.isStarted()) {
			notify = CdCOnlineClient.getPreferences().isNotify();
			checkLabel.setImage(ImageUtils.getOsImage(notify ? "/img/check_ok.png" : "/img/check.png"));
		} else {
			checkLabel.setImage(ImageUtils.getOsImage("/img/check.png"));
		}
		checkLabel.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// The image is chosen from !notify before the flip, so it already shows the new
				// state; for example, going from off to on shows the checked image.
				checkLabel.setImage(ImageUtils.getOsImage(!notify ? "/img/check_ok.png" : "/img/check.png"));
				notify = !notify;
				checkLabel.redraw();
				emailComposite.setVisible(notify);
				emailComposite.redraw();
				updateNextButton();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) { }
		});
		
		Label acceptLabel = new Label(checkboxComposite, SWT.NONE);
		acceptLabel.setText(MessageUtils.getMessage("setup.notification.check"));
		GridData acceptLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		acceptLabel.setLayoutData(acceptLabelData);
		FontUtils.changeFontSize(acceptLabel, 14);

		emailComposite = new Composite(mainComposite, SWT.NONE);
		emailComposite.setBackground(new Color(getWizard().getShell().getDisplay(), 255, 255, 255));
		GridLayout emailGridLayout = new GridLayout(2, true);
		emailGridLayout.horizontalSpacing = 10;
		emailGridLayout.makeColumnsEqualWidth = false;
		emailComposite.setLayout(emailGridLayout);
		GridData emailGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		emailGridData.verticalIndent = 20;
		emailComposite.setLayoutData(emailGridData);
		
		Label emailLabel = new Label(emailComposite, SWT.NONE);
		emailLabel.setText(MessageUtils.getMessage("setup.notification.email"));
		GridData emailLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		emailLabel.setLayoutData(emailLabelData);
		FontUtils.changeFontSize(emailLabel, 14);

		emailText = new Text(emailComposite, SWT.BORDER);
		GridData emailTextData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		emailTextData.widthHint = 400;
		emailText.setLayoutData(emailTextData);
		FontUtils.changeFontSize(emailText, 24);
		// Rechecking on every key release enables Next as soon as the first non-blank character is
		// typed while notify is on.
		emailText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateNextButton();
			}
		});
		
		// Hidden unless a started client has notifications enabled, matching the checkbox's
		// starting image.
		emailComposite.setVisible(CdCOnlineClient.isStarted() ? CdCOnlineClient.getPreferences().isNotify() : false);
		if (CdCOnlineClient.isStarted()) {
			// A missing saved email becomes an empty string, which keeps Next disabled while
			// notify is on.
			emailText.setText(CdCOnlineClient.getPreferences().getNotifyEmail() == null ? "" : CdCOnlineClient.getPreferences().getNotifyEmail());
		}
		
		// Multiple info
		Label multipleLabel = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		multipleLabel.setText(MessageUtils.getMessage("setup.notification.multiple"));
		GridData multipleLabelData = new GridData(GridData.FILL_HORIZONTAL);
		multipleLabel.setLayoutData(multipleLabelData);
		FontUtils.changeFontSize(multipleLabel, 14);

		updateNextButton();
	}
	
	protected void updateNextButton() {
		// Worked cases: notify off gives enabled whatever the email; notify on with an email of
		// only spaces gives disabled; notify on with any non-blank text gives enabled.
		getWizard().getNextButton().setEnabled(!notify || (notify && !CommonStringUtils.isBlank(emailText.getText())));
		getWizard().redrawButtons();
	}
	
	@Override
	public void next() {
		getWizard().setNotify(notify);
		// When notify is off, null is stored, so text typed before unchecking is not kept.
		getWizard().setNotifyEmail(notify ? emailText.getText() : null);
		
		// The next page depends on a choice already held by the wizard, so the web service page is
		// inserted only when that service is enabled.
		if (getWizard().isServiceWeb()) {
			getWizard().showPage(SetupServiceWebPage.class);
		} else {
			getWizard().showPage(SetupDoctorsListPage.class);
		}
	}

}
