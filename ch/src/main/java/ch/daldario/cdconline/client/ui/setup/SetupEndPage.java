/*
 * Final setup page: show switches the wizard to its finish button and displays a closing message,
 * and next does nothing because no page follows. SetupDoctorsListPage.next shows this page only
 * after the preferences were written and the registration succeeded.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.MessageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SetupEndPage extends WizardPage<SetupWizard> {

	public SetupEndPage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.end.description");
	}

	@Override
	public void show(final Composite mainComposite) {
		getWizard().showFinishButton();
		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.end.text"));
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);
	}
	
	@Override
	public void next() {
	}

}
