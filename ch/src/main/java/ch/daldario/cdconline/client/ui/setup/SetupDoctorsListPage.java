/*
 * Lets the user build the setup wizard's list of doctor subscriptions, then saves the wizard's
 * settings and registers those subscriptions remotely. show builds an add button that runs a
 * registration wizard, a help icon that opens an admin dialog on its fifth click, and a table
 * where selecting a row offers removal. Each of these paths that changes the wizard's subscription
 * list ends in rebuildTableContent, which refills the table and enables Next only when the list is
 * not empty. next writes preferences first, then registers the uids and signs any contracts, and
 * moves to the end page only when both succeed. Any failure marks the wizard unsuccessful, shows
 * an error dialog and stays on this page.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.MessageDialog;
import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.ToolTipUtils;
import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.data.Preferences;
import ch.daldario.cdconline.client.ui.setup.registration.RegisterWizard;
import ch.daldario.cdconline.data.AccountInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SetupDoctorsListPage extends WizardPage<SetupWizard> {

	private static final Logger LOGGER = LogManager.getLogger(SetupDoctorsListPage.class);
	
	/**
	 * Created in show and filled by rebuildTableContent, so rebuildTableContent must not run
	 * before show.
	 */
	protected Table doctorsTable;
	
	// Clicks on the help icon; the fifth one opens the admin dialog
	private int adminCount = 0;
	
	public SetupDoctorsListPage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.doctors_list.description");
	}

	@Override
	public void show(final Composite mainComposite) {
		// The counter lives on the page object, so show resets it; clicks made on an earlier
		// display of this page then don't count toward the five.
		adminCount = 0;
		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.doctors_list.text"));
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);

		Composite helpComposite = new Composite(mainComposite, SWT.NONE);
		helpComposite.setBackground(new Color(getWizard().getShell().getDisplay(), 255, 255, 255));
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.horizontalSpacing = 10;
		gridLayout.makeColumnsEqualWidth = false;
		helpComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gridData.verticalIndent = 20;
		helpComposite.setLayoutData(gridData);

		// Gives the registration wizard the current subscriptions and adds its result only when it
		// returned information and reports success; the new entry is stamped with the client's
		// serial, version and the current time.
		new PlayskoolButton(helpComposite, 200, MessageUtils.getMessage("setup.doctors_list.button.add"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				RegisterWizard registerWizard = new RegisterWizard(getWizard().getShell());
				registerWizard.setExistingInformations(getWizard().getSubscriptions());
				registerWizard.open();
				AccountInformation information = registerWizard.getAccountInformation();
				if (information != null && registerWizard.isSuccess()) {
					information.setEai(CdCOnlineClient.getEai().getSerial());
					information.setVersion(CdCOnlineClient.getEai().getVersion());
					information.setSubscriptionDate(new Date());
					getWizard().getSubscriptions().add(information);
				}
				// Runs even when registration was cancelled; the table and Next button are then
				// just refreshed unchanged.
				rebuildTableContent(mainComposite);
			}
		});
		
		Label questionLabel = new Label(helpComposite, SWT.NONE);
		questionLabel.setImage(ImageUtils.getOsImage("/img/question.png"));
		GridData questionLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		questionLabel.setLayoutData(questionLabelData);
		ToolTipUtils.addLabelTooltip(questionLabel, MessageUtils.getMessage("setup.doctors_list.help"));
		questionLabel.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				adminCount++;
				// Each press counts, so the fifth press opens the dialog; resetting to 0 means
				// another five presses are needed to open it again.
				if (adminCount == 5) {
					adminCount = 0;
					
					SetupDoctorAdminDialog adminDialog = new SetupDoctorAdminDialog(getWizard().getShell());
					adminDialog.open();
					if (!adminDialog.isCanceled() && adminDialog.getAccountInformation() != null) {
						AccountInformation info = adminDialog.getAccountInformation();
						// Logins are compared with equals on the existing entry, so every stored
						// subscription needs a non-null login; a match shows an error and returns
						// before both the add and the table rebuild.
						for (AccountInformation existingInformation : getWizard().getSubscriptions()) {
							if (existingInformation.getLogin().equals(info.getLogin())) {
								MessageDialog messageDialog = new MessageDialog(getWizard().getShell(), MessageUtils.getMessage("error.registration_double.title"), "",
										ImageUtils.getOsImage("/img/setup_cancel.png"), MessageUtils.getMessage("error.registration_double.message"));
								messageDialog.setHeight(350);
								messageDialog.open();
								return;
							}
						}
						info.setEai(CdCOnlineClient.getEai().getSerial());
						info.setVersion(CdCOnlineClient.getEai().getVersion());
						info.setSubscriptionDate(new Date());
						getWizard().getSubscriptions().add(info);
					}
					rebuildTableContent(mainComposite);
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) { }
		});
		
		doctorsTable = new Table(mainComposite, SWT.BORDER);
		GridData doctorsTableData = new GridData(GridData.FILL_BOTH);
		doctorsTable.setLayoutData(doctorsTableData);
		
		TableColumn tc1 = new TableColumn(doctorsTable, SWT.CENTER);
		tc1.setText(MessageUtils.getMessage("setup.doctors_list.table.lastname"));
		tc1.setWidth(190);
		TableColumn tc2 = new TableColumn(doctorsTable, SWT.CENTER);
		tc2.setText(MessageUtils.getMessage("setup.doctors_list.table.firstname"));
		tc2.setWidth(190);
		TableColumn tc3 = new TableColumn(doctorsTable, SWT.CENTER);
		tc3.setText(MessageUtils.getMessage("setup.doctors_list.table.gln"));
		tc3.setWidth(170);
		doctorsTable.setHeaderVisible(true);
		
		// The table is created without SWT.MULTI, so at most one row is selected and only
		// selectedItem[0] matters.
		doctorsTable.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TableItem[] selectedItem = doctorsTable.getSelection();
				if (selectedItem.length > 0) {
					SetupDoctorRemoveDialog removeDialog = new SetupDoctorRemoveDialog(getWizard().getShell());
					removeDialog.open();
					if (removeDialog.isDeleted()) {
						// Column 2 holds the GLN; the first subscription with an equal GLN is
						// removed, so when two share a GLN only the earlier one goes. Every stored
						// GLN must be non-null for the equals call.
						String gln = selectedItem[0].getText(2);
						AccountInformation foundInformation = null;
						for (AccountInformation information : getWizard().getSubscriptions()) {
							if (information.getGln().equals(gln)) {
								foundInformation = information;
								break;
							}
						}
						if (foundInformation != null) {
							getWizard().getSubscriptions().remove(foundInformation);
						}
						// Rebuilt only after a confirmed delete, even when no subscription matched
						// the row's GLN.
						rebuildTableContent(mainComposite);
					}
				}
			}
		});
		
		rebuildTableContent(mainComposite);
	}
	
	@Override
	public void next() {
		Preferences preferences = CdCOnlineClient.getPreferences();
		// Passes together all the choices gathered on the wizard's earlier pages, including this
		// page's subscription list.
		preferences.create(getWizard().getDataDirectory(), getWizard().isForce(), getWizard().isNotify(), getWizard().getNotifyEmail(), getWizard().getSubscriptions(), getWizard().isServiceBill(), getWizard().isServiceWeb(), getWizard().getServiceWebPort());

		// On a write failure the method returns before any remote call, so nothing is registered
		// unless the preferences were saved.
		try {
			preferences.write();
		} catch(Throwable t) {
			getWizard().setSuccess(false);
			LOGGER.error("Failed to write preferences page.", t);
			MessageDialog messageDialog = new MessageDialog(getWizard().getShell(), MessageUtils.getMessage("error.preferences.write.title"), "",
					ImageUtils.getOsImage("/img/setup_cancel.png"), MessageUtils.getMessage("error.preferences.write.message", CdCOnlineClient.getEai().getBaseDirectory()));
			messageDialog.setHeight(350);
			messageDialog.open();
			return;
		}
		
		try {
			// All uids go in one registerUsers call, in subscription order; contracts are then
			// signed per subscription, and only for those with a non-empty contract list.
			List<String> uids = new ArrayList<>();
			for (AccountInformation information : getWizard().getSubscriptions()) {
				uids.add(information.getUid());
			}
			CdCOnlineClient.getEai().registerUsers(uids);
			for (AccountInformation information : getWizard().getSubscriptions()) {
				if (information.getContracts() != null && information.getContracts().size() > 0) {
					CdCOnlineClient.getEai().signContracts(information.getUid(), information.getContracts());
				}
			}
			getWizard().setSuccess(true);
		} catch(Throwable t) {
			LOGGER.error("Failed to declare installation with webservice.", t);
			getWizard().setSuccess(false);
			MessageDialog messageDialog = new MessageDialog(getWizard().getShell(), MessageUtils.getMessage("error.registration_submit.title"), "",
					ImageUtils.getOsImage("/img/setup_cancel.png"), MessageUtils.getMessage("error.registration_submit.message"));
			messageDialog.setHeight(350);
			messageDialog.open();
			return;
		}
		
		// Reached only when both the preference write and the remote registration succeeded.
		getWizard().showPage(SetupEndPage.class);
	}
	
	private void rebuildTableContent(final Composite mainComposite) {
		// Next is tied to the list size: zero subscriptions disables it, one or more enables it.
		getWizard().getNextButton().setEnabled(getWizard().getSubscriptions().size() != 0);
		getWizard().redrawButtons();
		doctorsTable.removeAll();
		for (AccountInformation sub : getWizard().getSubscriptions()) {
			TableItem item = new TableItem(doctorsTable, SWT.NONE);
			// The pattern gives day.month.year hours:minutes on a 24-hour clock. Each subscription
			// needs a subscription date here; both add paths on this page set one.
			item.setText(new String[] {sub.getLastName(), sub.getFirstName(), sub.getGln(), new SimpleDateFormat("dd.MM.yyyy HH:mm").format(sub.getSubscriptionDate())});
		}
		// Lays the composite out again so the refilled table and the button state are shown.
		mainComposite.layout();
	}

}
