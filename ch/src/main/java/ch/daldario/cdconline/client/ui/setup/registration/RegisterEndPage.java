/*
 * Last page of the registration wizard: it reveals the wizard's Finish button and shows a closing
 * message in a larger font, with no further page after it.
 */
package ch.daldario.cdconline.client.ui.setup.registration;

import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.MessageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RegisterEndPage extends WizardPage<RegisterWizard> {

  public RegisterEndPage(final RegisterWizard wizard) {
    super(wizard);
  }

  @Override
  public String getTitle() {
    return MessageUtils.getMessage("registration.doctor.end.description");
  }

  @Override
  public void show(final Composite mainComposite) {
    getWizard().showFinishButton();

    final Label label = new Label(mainComposite, SWT.WRAP | SWT.LEFT);
    label.setText(MessageUtils.getMessage("registration.doctor.end.text"));
    final GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
    label.setLayoutData(labelData);

    FontUtils.changeFontSize(label, 14);
  }

  /**
   * No page follows this one, so moving on from here does nothing.
   */
  @Override
  public void next() {
  }
}
