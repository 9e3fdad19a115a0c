/*
 * Offers one optional setting, force, as a setup wizard step. show draws a clickable image label
 * that acts as a checkbox, starting from the saved preference when the client is running and
 * unchecked otherwise. Each click flips force and swaps the image. Unlike the services page,
 * nothing here changes the Next button. next stores the value in the wizard and moves to the
 * notification page.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The Class SetupValidationPage.
 */
public class SetupValidationPage extends WizardPage<SetupWizard> {

	/**
	 * Defaults to false, which is also what the unchecked image shows when the client has not
	 * started.
	 */
	protected boolean force = false;
	
	/**
	 * Instantiates a new setup validation page.
	 *
	 * @param wizard
	 *            the wizard
	 */
	public SetupValidationPage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.validation.description");
	}

	@Override
	public void show(Composite mainComposite) {
		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.validation.text"));
		
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);

        Composite checkboxComposite = new Composite(mainComposite, SWT.NONE);
		checkboxComposite.setBackground(new org.eclipse.swt.graphics.Color(getWizard().getShell().getDisplay(), 255, 255, 255));
        GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.horizontalSpacing = 10;
        gridLayout.makeColumnsEqualWidth = false;
        checkboxComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        gridData.verticalIndent = 20;
		checkboxComposite.setLayoutData(gridData);

        // Only the image shows the state, since this is a label rather than an SWT check button,
        // so the image and force must always change together.
        final Label checkLabel = new Label(checkboxComposite, SWT.NONE);
        if (CdCOnlineClient.isStarted()) {
        	force = CdCOnlineClient.getPreferences().isForce();
        	checkLabel.setImage(ImageUtils.getOsImage(force ? "/img/check_ok.png" : "/img/check.png"));
        } else {
        	checkLabel.setImage(ImageUtils.getOsImage("/img/check.png"));        	
        }
        checkLabel.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
				// Picks the image from the value before it flips, so the label shows the new state
				// after the click.
				checkLabel.setImage(ImageUtils.getOsImage(!force ? "/img/check_ok.png" : "/img/check.png"));
				force = !force;
				checkLabel.redraw();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});

        Label acceptLabel = new Label(checkboxComposite, SWT.NONE);
        acceptLabel.setText(MessageUtils.getMessage("setup.validation.check"));
        GridData acceptLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		acceptLabel.setLayoutData(acceptLabelData);
		FontUtils.changeFontSize(acceptLabel, 14);
	}

	@Override
	public void next() {
		// The choice is stored in the wizard before the next page is shown, whether or not the box
		// was clicked.
		getWizard().setForce(force);
		getWizard().showPage(SetupNotificationPage.class);
	}

}
