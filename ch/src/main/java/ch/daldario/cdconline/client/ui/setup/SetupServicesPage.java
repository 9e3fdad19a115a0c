/*
 * Asks which services to run, billing and web, as a setup wizard step. show draws two clickable
 * image labels that act as checkboxes, each starting from the saved preference when the client is
 * running and unchecked otherwise. Each click flips the matching field, swaps the image and calls
 * updateNextButton, which enables Next only while at least one service is chosen. next copies both
 * choices into the wizard and branches: billing leads to the folder page, otherwise the web port
 * page follows. SetupWizard opens on this page, skipping the welcome page, when the client is
 * already started.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The Class SetupServicesPage.
 */
public class SetupServicesPage extends WizardPage<SetupWizard> {
	
	private static final Logger LOGGER = LogManager.getLogger(SetupServicesPage.class);
	
	/**
	 * Billing choice; the checked image is shown exactly while this is true.
	 */
	protected boolean serviceBill;
	
	/**
	 * Web service choice, kept in step with its label image the same way as serviceBill.
	 */
	protected boolean serviceWeb;

	/**
	 * Instantiates a new setup services page.
	 *
	 * @param wizard
	 *            the wizard
	 */
	public SetupServicesPage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.services.description");
	}

	@Override
	public void show(Composite mainComposite) {
		// Disabled up front; the updateNextButton call at the end of show enables it if a saved
		// preference already selects a service.
		getWizard().getNextButton().setEnabled(false);

		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.services.text"));
		
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);

		// Bill checkbox question
        Composite checkboxServiceBillComposite = new Composite(mainComposite, SWT.NONE);
		checkboxServiceBillComposite.setBackground(new org.eclipse.swt.graphics.Color(getWizard().getShell().getDisplay(), 255, 255, 255));
        GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.horizontalSpacing = 10;
		gridLayout.makeColumnsEqualWidth = false;
        checkboxServiceBillComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        gridData.verticalIndent = 20;
		checkboxServiceBillComposite.setLayoutData(gridData);

        final Label checkLabel = new Label(checkboxServiceBillComposite, SWT.NONE);
        if (CdCOnlineClient.isStarted()) {
        	// Both the field and the image come from the preference, so the page opens showing the
        	// current setup.
        	serviceBill = CdCOnlineClient.getPreferences().isServiceBillActive();
        	checkLabel.setImage(ImageUtils.getOsImage(serviceBill ? "/img/check_ok.png" : "/img/check.png"));
        } else {
        	checkLabel.setImage(ImageUtils.getOsImage("/img/check.png"));
        }
        // A plain label stands in for a checkbox, so only mouseDown reacts; mouseUp and
        // mouseDoubleClick are left empty.
        checkLabel.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
				// The image is picked from the negated value before the flip, so it shows the
				// state after the click: false selects check_ok and then becomes true.
				checkLabel.setImage(ImageUtils.getOsImage(!serviceBill ? "/img/check_ok.png" : "/img/check.png"));
				serviceBill = !serviceBill;
				checkLabel.redraw();
				// Each toggle rechecks the rule that at least one service must be selected.
				updateNextButton();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});

        Label acceptLabel = new Label(checkboxServiceBillComposite, SWT.NONE);
        acceptLabel.setText(MessageUtils.getMessage("setup.services.bill"));
        GridData acceptLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		acceptLabel.setLayoutData(acceptLabelData);
		FontUtils.changeFontSize(acceptLabel, 14);

		// Web checkbox question
        Composite checkboxServiceWebComposite = new Composite(mainComposite, SWT.NONE);
		checkboxServiceWebComposite.setBackground(new org.eclipse.swt.graphics.Color(getWizard().getShell().getDisplay(), 255, 255, 255));
        GridLayout webGridLayout = new GridLayout(2, true);
        webGridLayout.horizontalSpacing = 10;
		webGridLayout.makeColumnsEqualWidth = false;
        checkboxServiceWebComposite.setLayout(webGridLayout);
        GridData webGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        webGridData.verticalIndent = 20;
		checkboxServiceWebComposite.setLayoutData(webGridData);

        final Label webCheckLabel = new Label(checkboxServiceWebComposite, SWT.NONE);
        // Before the client has started, serviceWeb keeps its default false, which matches the
        // unchecked image.
        if (CdCOnlineClient.isStarted()) {
        	serviceWeb = CdCOnlineClient.getPreferences().isServiceWebActive();
        	webCheckLabel.setImage(ImageUtils.getOsImage(serviceWeb ? "/img/check_ok.png" : "/img/check.png"));
        } else {
        	webCheckLabel.setImage(ImageUtils.getOsImage("/img/check.png"));
        }
        webCheckLabel.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent event) {
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
				webCheckLabel.setImage(ImageUtils.getOsImage(!serviceWeb ? "/img/check_ok.png" : "/img/check.png"));
				serviceWeb = !serviceWeb;
				webCheckLabel.redraw();
				updateNextButton();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}
		});

        Label webAcceptLabel = new Label(checkboxServiceWebComposite, SWT.NONE);
        webAcceptLabel.setText(MessageUtils.getMessage("setup.services.web"));
        GridData webAcceptLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		webAcceptLabel.setLayoutData(webAcceptLabelData);
		FontUtils.changeFontSize(webAcceptLabel, 14);
		
		updateNextButton();
	}

	/**
	 * Update next button.
	 */
	protected void updateNextButton() {
		// Example: billing off and web on gives true; both off gives false and blocks Next.
		getWizard().getNextButton().setEnabled(serviceBill || serviceWeb);
		getWizard().redrawButtons();
	}

	@Override
	public void next() {
		getWizard().setServiceBill(serviceBill);
		getWizard().setServiceWeb(serviceWeb);
		// Reads back the value just stored. When both services are selected, billing takes
		// precedence and the folder page comes next; with only web selected, the port page
		// follows.
		if (getWizard().isServiceBill()) {
			getWizard().showPage(SetupFolderPage.class);
		} else {
			getWizard().showPage(SetupServiceWebPage.class);
		}
	}

}
