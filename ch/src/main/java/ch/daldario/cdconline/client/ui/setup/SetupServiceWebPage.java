/*
 * Collects the port number for the web service as one step of the setup wizard. show builds a
 * label and a port text field. It fills the field from the saved preference when the client is
 * running, or with 8090 otherwise, and wires each key release to updateNextButton.
 * updateNextButton enables the wizard's Next button only for a whole number in the port range.
 * next parses the field again, hands the value to the wizard and moves on to the doctors list
 * page.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The Class SetupServiceWebPage.
 */
public class SetupServiceWebPage extends WizardPage<SetupWizard> {
	
	/**
	 * Set only in next, from the text field, just before the same value is handed to the wizard.
	 */
	protected int serviceWebPort;
	
	/**
	 * Created in show, and both updateNextButton and next read it, so show must have run before
	 * either is called.
	 */
	protected Text portText;

	/**
	 * Instantiates a new setup service web page.
	 *
	 * @param wizard
	 *            the wizard
	 */
	public SetupServiceWebPage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.serviceweb.description");
	}

	@Override
	public void show(Composite mainComposite) {
		// Next starts disabled, and the updateNextButton call at the end of show re-enables it
		// once the prefilled value has been checked.
		getWizard().getNextButton().setEnabled(false);

		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.serviceweb.text"));
		
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);
		
		// Form container
		Composite portComposite = new Composite(mainComposite, SWT.NONE);
		portComposite.setBackground(new org.eclipse.swt.graphics.Color(getWizard().getShell().getDisplay(), 255, 255, 255));
		GridLayout portGridLayout = new GridLayout(2, true);
		portGridLayout.horizontalSpacing = 10;
		portGridLayout.makeColumnsEqualWidth = false;
		portComposite.setLayout(portGridLayout);
		GridData portGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		portGridData.verticalIndent = 20;
		portComposite.setLayoutData(portGridData);

		// Port
		Label portLabel = new Label(portComposite, SWT.NONE);
		portLabel.setText(MessageUtils.getMessage("setup.serviceweb.port"));
		GridData portLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		portLabel.setLayoutData(portLabelData);
		FontUtils.changeFontSize(portLabel, 14);

		portText = new Text(portComposite, SWT.BORDER);
		GridData portTextData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		portTextData.widthHint = 100;
		portText.setLayoutData(portTextData);
		FontUtils.changeFontSize(portText, 24);

		// Validation runs after every key release: typing "80a" disables Next at once because
		// parseInt throws, and deleting the "a" enables it again.
		portText.addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event event) {
				updateNextButton();
			}
			
		});
		if (CdCOnlineClient.isStarted()) {
			Integer port = CdCOnlineClient.getPreferences().getServiceWebPort();
			// A saved port may be absent, and the field then falls back to the same 8090 used
			// before the client has started.
			if (port == null) {
				port = 8090;
			}
			portText.setText(Integer.toString(port));
		} else {
			portText.setText("8090");
		}
		
		updateNextButton();
	}

	/**
	 * Update next button.
	 */
	protected void updateNextButton() {
		try {
			int tempPort = Integer.parseInt(portText.getText());
			// Accepts 1 to 65535; zero, negatives, larger numbers and any text that is not an
			// integer are rejected.
			if (tempPort < 1 || tempPort > 65535) {
				getWizard().getNextButton().setEnabled(false);
			} else {
				getWizard().getNextButton().setEnabled(true);
			}
		} catch(NumberFormatException e) {
			getWizard().getNextButton().setEnabled(false);
		}
		// Called on every outcome, including the exception path, so the wizard repaints the button
		// in its new state.
		getWizard().redrawButtons();
	}

	@Override
	public void next() {
		// Parses the text again because serviceWebPort is only filled here; this relies on the
		// text having passed the check in updateNextButton.
		serviceWebPort = Integer.parseInt(portText.getText());
		getWizard().setServiceWebPort(serviceWebPort);
		getWizard().showPage(SetupDoctorsListPage.class);
	}

}
