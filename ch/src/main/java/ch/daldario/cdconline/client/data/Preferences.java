package ch.daldario.cdconline.client.data;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.utils.VersionUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.data.AccountInformation;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * User preferences stored encrypted in "<home>/.cdconline/.eaf". The password is the Eai serial,
 * so Eai must be initialized first.
 */
public class Preferences {
	
	private static final Logger LOGGER = LogManager.getLogger(Preferences.class);
	
	private Properties props;
	private StandardPBEStringEncryptor encryptor = null;
	
	/**
	 * Constructor
	 */
	public Preferences() {
	}
	
	/**
	 * Load prefernce file
	 * @throws Exception
	 */
	public void load() throws Exception {
		String eafEnc = FileUtils.readFileToString(getPreferencesFile(), "UTF-8");
		
		// Decryption fails if the .eai serial has changed since this file was written.
		String eaf = getEncryptor().decrypt(eafEnc);
		props = new Properties();
		props.load(new StringReader(eaf));
		// Logs how many preferences were read, not their values (names, logins).
		LOGGER.info("Preferences loaded ({} entries)", props.size());
		
		// Runs every time a load succeeds. It may rewrite the file and contact the server.
		upgrade();
	}
	
	/**
	 * Write preferences to the preferences file with encryption
	 * @throws Exception
	 */
	public void write() throws Exception {
		StringWriter sw = new StringWriter();
		props.store(sw, "CDC ONLINE PREFERENCE FILE");
		
		String preferencesEnc = getEncryptor().encrypt(sw.toString());
		File preferencesFile = new File(CdCOnlineClient.getEai().getBaseDirectory() +
				File.separator +  ".eaf");
		// Written with the platform default charset, while load() reads it as UTF-8. Non-ASCII
		// values can differ between the two.
		FileUtils.write(preferencesFile, preferencesEnc);
	}
	
	/**
	 * Upgrade version of preferences
	 */
	protected void upgrade() throws Exception {
		LOGGER.info("Check for upgrading to newer version with preferences version '{}' and current software version '{}'...", this.getVersion(),  CdCOnlineClient.getEai().getVersion());
		// Registers the users only when the installed software is newer than the version stored in
		// the preferences.
		if(VersionUtils.isVersionNewer(CdCOnlineClient.getEai().getVersion(), getVersion())) {
			LOGGER.info("Upgrade IS needed!");
			// Stamps the current version and writes the file before registering, so the users are
			// declared once per new version.
			props.setProperty("version", CdCOnlineClient.getEai().getVersion());
			write();
			
			//Declare new version for users
			CdCOnlineClient.getEai().registerUsers(getUids());
		} else
			LOGGER.info("Upgrade is not needed. Preferences are up to date.");
		
		//Fix current settings with new data field introduction
		if(isServiceBillActive() == null) {
			setServiceBillActive(true);
			write();
		}
		
		if(isServiceWebActive() == null) {
			setServiceWebActive(false);
			write();
		}
		
		if(getServiceWebPort() == null) {
			setServiceWebPort(8090);
			write();
		}
	}
	
	/**
	 * Return true if preference file exists
	 * @return true if preferences file already exists
	 */
	public boolean exists() {
		return getPreferencesFile().exists();
	}
	
	/**
	 * Reset properties
	 */
	protected void resetProps() {
		if(props == null)
			props = new Properties();
		else
			props.clear();
		
		// Every newly created preference set is stamped with the current software version.
		props.setProperty("version", CdCOnlineClient.getEai().getVersion());
	}
	
	/**
	 * Fill preferences with provided parameters
	 * @param dataDirectory directory containing CdC files
	 * @param force true if upload file again if they exist in target ftp directory
	 * @param notify true if notification for new imported CCC should be send by email
	 * @param notifyEmail the notification email address
	 * @param accounts the list of user account information
	 * @param serviceBill true if the bill service is active
	 * @param serviceWeb true if the web service is active
	 * @param serviceWebPort the web service port
	 */
	public void create(String dataDirectory, boolean force, boolean notify, String notifyEmail, List<AccountInformation> accounts,
			boolean serviceBill, boolean serviceWeb, Integer serviceWebPort) {
		resetProps();
		
		// Null becomes "". The flags are stored as "1"/"0", while the service flags use
		// "true"/"false".
		props.put("data.directory", (dataDirectory == null) ? "" : dataDirectory);
		props.put("force", (force) ? "1" : "0");
		props.put("notify", (notify) ? "1": "0");
		// notify.email is stored only when notify is on. Otherwise it is absent, so
		// getNotifyEmail() returns null.
		if(notify)
			props.put("notify.email", (notifyEmail == null) ? "" : notifyEmail);
		
		props.put("service.bill.active", Boolean.toString(serviceBill));
		props.put("service.web.active", Boolean.toString(serviceWeb));
		// serviceWebPort must not be null. Unboxing it throws NullPointerException.
		props.put("service.web.port", Integer.toString(serviceWebPort));
		
		List<String> glns = new ArrayList<String>();
		for(AccountInformation information : accounts) {
			glns.add(information.getGln());
			// Each account is stored under keys prefixed with its GLN, for example "123.uid". An
			// account whose GLN repeats another one overwrites the earlier values. Properties.put
			// throws on any null value, so every account field must be set.
			props.put(information.getGln() + "." + "uid", information.getUid());
			props.put(information.getGln() + "." + "firstName", information.getFirstName());
			props.put(information.getGln() + "." + "lastName", information.getLastName());
			props.put(information.getGln() + "." + "login", information.getLogin());
			props.put(information.getGln() + "." + "subscriptionDate", Long.toString(information.getSubscriptionDate().getTime()));
		}
		
		
		// Two accounts with GLNs "A" and "B" give glns="A,B". An empty account list gives "".
		props.put("glns", CommonStringUtils.aggregate(glns, ","));
	}
	
	/**
	 * Return the list of user account information
	 * @return the list of user account information
	 */
	public List<AccountInformation> getAccountInformations() {
		List<AccountInformation> informations = new ArrayList<AccountInformation>();
		for(String gln : this.getGlns()) {
			AccountInformation information = new AccountInformation();
			information.setGln(gln);
			information.setEai(CdCOnlineClient.getEai().getSerial());
			information.setUid(props.getProperty(gln + "." + "uid"));
			information.setFirstName(props.getProperty(gln + "." + "firstName"));
			information.setLastName(props.getProperty(gln + "." + "lastName"));
			information.setLogin(props.getProperty(gln + "." + "login"));
			// Throws if subscriptionDate is missing for a GLN listed in "glns".
			information.setSubscriptionDate(new Date(Long.parseLong(props.getProperty(gln + "." + "subscriptionDate"))));
			informations.add(information);
		}
		return informations;
	}
	
	/**
	 * Return the encryptor
	 */
	protected StandardPBEStringEncryptor getEncryptor() {
		if(encryptor == null) {
			encryptor = new StandardPBEStringEncryptor();
			// The Eai serial is the password, so Eai must have been initialized before this first
			// call.
			encryptor.setPassword(CdCOnlineClient.getEai().getSerial());
		}
		return encryptor;
	}
	
	/**
	 * Return the preference File
	 */
	protected File getPreferencesFile() {
		return new File(CdCOnlineClient.getEai().getBaseDirectory() +
				File.separator +  ".eaf");
	}
	
	
	/**
	 * Return the preferences file version
	 */
	public String getVersion()
	{
		return props.getProperty("version");
	}
	
	/**
	 * @return the data Directory
	 */
	public String getDataDirectory() {
		return props.getProperty("data.directory");
	}
	
	public boolean isForce() {
		return props.getProperty("force") != null && 
				props.getProperty("force").equals("1");
	}
	
	public boolean isNotify() {
		return props.getProperty("notify") != null &&
				props.getProperty("notify").equals("1");
	}
	
	public String getNotifyEmail() {
		return props.getProperty("notify.email");
	}
	
	public List<String> getGlns() {
		List<String> glns = new ArrayList<String>();
		// An empty "glns" value yields an empty list. A missing key throws NullPointerException.
		if(!props.getProperty("glns").isEmpty())
			glns.addAll(Arrays.asList(props.getProperty("glns").split(",")));
		return glns;
	}
	
	public List<String> getUids() {
		List<String> uids = new ArrayList<String>();
		for(String gln : getGlns()) {
			uids.add(props.getProperty(gln + "." + "uid"));
		}
		return uids;
	}
	
	public String getUid(String gln) {
		return props.getProperty(gln + "." + "uid");
	}
	
	public Date getLastSession() {
		if(props == null || props.getProperty("lastSession") == null)
			return null;
		else
			return new Date(Long.parseLong(props.getProperty("lastSession")));
	}
	
	public void setLastSession(Date date) {
		// Setters do nothing until load() or create() has initialized props.
		if(props == null) return;
		props.setProperty("lastSession", Long.toString(date.getTime()));
	}
	
	public Date getLastSendDataJob() {
		if(props == null || props.getProperty("lastSendDataJob") == null)
			return null;
		else
			return new Date(Long.parseLong(props.getProperty("lastSendDataJob")));
	}
	
	public void setLastSendDataJob(Date date) {
		if(props == null) return;
		props.setProperty("lastSendDataJob", Long.toString(date.getTime()));
	}
	
	public Boolean isServiceBillActive() {
		if(props == null || props.getProperty("service.bill.active") == null)
			return null;
		else
			return Boolean.parseBoolean(props.getProperty("service.bill.active"));
	}
	
	public void setServiceBillActive(Boolean active) {
		if(props == null) return;
		props.setProperty("service.bill.active", active.toString());
	}
	
	public Boolean isServiceWebActive() {
		if(props == null || props.getProperty("service.web.active") == null)
			return null;
		else
			return Boolean.parseBoolean(props.getProperty("service.web.active"));
	}
	
	public void setServiceWebActive(Boolean active) {
		if(props == null) return;
		props.setProperty("service.web.active", active.toString());
	}
	
	public Integer getServiceWebPort() {
		if(props == null || props.getProperty("service.web.port") == null)
			return null;
		else
			return new Integer(props.getProperty("service.web.port"));
	}
	
	public void setServiceWebPort(Integer port) {
		if(props == null) return;
		props.setProperty("service.web.port", port.toString());
	}
	
	public String getCompleteNameForGln(String gln) {
		if(props.getProperty(gln + "." + "lastName") == null) 
			return null;
		else
			return props.getProperty(gln + "." + "lastName").toUpperCase() + " " + props.getProperty(gln + "." + "firstName");
	}
	
	/**
	 * Return the content of preferences file
	 */
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			props.store(sw, "CDC ONLINE PREFERENCE FILE");
		} catch(Exception e) {
			
		}
		return sw.toString();
	}

	/**
	 * Return true if preferences have been initialized
	 */
	public boolean isLoaded() {
		return props != null;
	}

}
