package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.Wizard;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.data.AccountInformation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class SetupWizard.
 */
public class SetupWizard extends Wizard<SetupWizard> {

	/**
	 * Already true when the client is running, so reopening setup from a working installation
	 * counts as successful.
	 */
	private boolean success = false;

	protected String dataDirectory = null;

	protected boolean force = false;

	protected boolean notify = false;
	
	protected String notifyEmail;
	
	protected boolean serviceBill;
	
	protected boolean serviceWeb;
	
	protected int serviceWebPort;
	
	protected List<AccountInformation> subscriptions = new ArrayList<AccountInformation>();
	
	/**
	 * Instantiates a new setup wizard.
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public SetupWizard(Shell parentShell) {
		super(parentShell);
		// Copies saved preferences so every page starts from the current settings; on first setup
		// the fields keep their defaults.
		if (CdCOnlineClient.isStarted()) {
			success = true;
			dataDirectory = CdCOnlineClient.getPreferences().getDataDirectory();
			notify = CdCOnlineClient.getPreferences().isNotify();
			notifyEmail = CdCOnlineClient.getPreferences().getNotifyEmail();
			subscriptions = CdCOnlineClient.getPreferences().getAccountInformations();
			serviceBill = CdCOnlineClient.getPreferences().isServiceBillActive();
			serviceWeb = CdCOnlineClient.getPreferences().isServiceWebActive();
			// Assigned straight to an int, so a null stored port would fail on unboxing here,
			// unlike the null check in SetupServiceWebPage.
			serviceWebPort = CdCOnlineClient.getPreferences().getServiceWebPort();
		}
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.title");
	}

	@Override
	public Image getIcon() {
		return ImageUtils.getOsImage("/img/setup.png");
	}

	@Override
	public int getWidth() {
		return 600;
	}

	@Override
	public int getHeight() {
		return 600;
	}

	@Override
	public void cancel() {
		SetupCancelDialog cancelSetupDialog = new SetupCancelDialog(getShell());
		cancelSetupDialog.open();
		if (cancelSetupDialog.isCanceled()) {
			getShell().close();
		}
	}

	/**
	 * For a running client, the tray menu is rebuilt and the web server is started or stopped to
	 * match the saved preference, not the wizard fields.
	 */
	@Override
	public void finish() {
		if (CdCOnlineClient.isStarted()) {
			CdCOnlineClient.getTray().buildMenu();
			if (CdCOnlineClient.getPreferences().isServiceWebActive() && !CdCOnlineClient.getServer().isStarted()) {
				CdCOnlineClient.getServer().start();
			} else if (!CdCOnlineClient.getPreferences().isServiceWebActive() && CdCOnlineClient.getServer().isStarted()) {
				CdCOnlineClient.getServer().stop();
			}
		}
		getShell().close();
	}

	@Override
	public Class<?> getFirstPageClass() {
		// A running client skips the welcome page and opens on the service choice.
		if (CdCOnlineClient.isStarted()) {
			return SetupServicesPage.class;
		}
		return SetupWelcomePage.class;
	}

	/**
	 * Checks if is success.
	 * 
	 * @return true, if is success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Sets the success.
	 * 
	 * @param success
	 *            the new success
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Gets the data directory.
	 * 
	 * @return the data directory
	 */
	public String getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * Sets the data directory.
	 * 
	 * @param dataDirectory
	 *            the new data directory
	 */
	public void setDataDirectory(String dataDirectory) {
		this.dataDirectory = dataDirectory;
	}

	/**
	 * Gets the subscriptions.
	 * 
	 * @return the subscriptions
	 */
	public List<AccountInformation> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * Checks if is notify.
	 * 
	 * @return true, if is notify
	 */
	public boolean isNotify() {
		return notify;
	}

	/**
	 * Sets the notify.
	 * 
	 * @param notify
	 *            the new notify
	 */
	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	/**
	 * Gets the notify email.
	 * 
	 * @return the notify email
	 */
	public String getNotifyEmail() {
		return notifyEmail;
	}

	/**
	 * Sets the notify email.
	 * 
	 * @param notifyEmail
	 *            the new notify email
	 */
	public void setNotifyEmail(String notifyEmail) {
		this.notifyEmail = notifyEmail;
	}

	/**
	 * @return the force
	 */
	public boolean isForce() {
		return force;
	}

	/**
	 * @param force the force to set
	 */
	public void setForce(boolean force) {
		this.force = force;
	}

	/**
	 * @return the serviceWebPort
	 */
	public int getServiceWebPort() {
		return serviceWebPort;
	}

	/**
	 * @param serviceWebPort the serviceWebPort to set
	 */
	public void setServiceWebPort(int serviceWebPort) {
		this.serviceWebPort = serviceWebPort;
	}

	/**
	 * @return the serviceBill
	 */
	public boolean isServiceBill() {
		return serviceBill;
	}

	/**
	 * @param serviceBill the serviceBill to set
	 */
	public void setServiceBill(boolean serviceBill) {
		this.serviceBill = serviceBill;
	}

	/**
	 * @return the serviceWeb
	 */
	public boolean isServiceWeb() {
		return serviceWeb;
	}

	/**
	 * @param serviceWeb the serviceWeb to set
	 */
	public void setServiceWeb(boolean serviceWeb) {
		this.serviceWeb = serviceWeb;
	}
}
