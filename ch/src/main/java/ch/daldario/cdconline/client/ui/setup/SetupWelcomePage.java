/*
 * Shows a welcome text as the wizard's first page when the client has not started yet; SetupWizard
 * opens on the services page instead once the client is running. The page takes no input, and next
 * always moves to the services page.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.MessageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The Class SetupWelcome.
 */
public class SetupWelcomePage extends WizardPage<SetupWizard> {

	/**
	 * Instantiates a new setup welcome.
	 *
	 * @param wizard
	 *            the wizard
	 */
	public SetupWelcomePage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.welcome.description");
	}

	/**
	 * Only a wrapped label filling the width is added, and the Next button state is left as this
	 * page found it.
	 */
	@Override
	public void show(Composite mainComposite) {
		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.welcome.text"));
		
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);
	}

	@Override
	public void next() {
		getWizard().showPage(SetupServicesPage.class);
	}

}
