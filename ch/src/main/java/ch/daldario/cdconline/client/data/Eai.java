/*
 * Sets up the client's per-user working area under the user's home directory and keeps an
 * encrypted properties file holding an install serial and MAC addresses. init must run first: it
 * creates the directories, creates or loads that file, copies any key the JVM has not set into
 * system properties, reads the package version and builds the Spring context. The file is
 * encrypted with a password from OSUtils.getOSI, so decrypting it needs that same value. The
 * serial, version and context then drive install declaration and contract signing through
 * SetupService.
 */
package ch.daldario.cdconline.client.data;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.utils.OSUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.data.ContractDefinition;
import ch.daldario.cdconline.service.SetupService;

import com.install4j.api.ApplicationRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.cxf.helpers.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Eai {

	private static final Logger LOGGER = LogManager.getLogger(Eai.class);
	
	/**
	 * Static and shared by all instances; null until initBaseDirectories runs, so getEaiFile
	 * before init builds a path starting with "null".
	 */
	protected static String baseDirectory = null;
	
	private StandardPBEStringEncryptor encryptor  = null;
	private Properties props  = null;
	private String version = null;

	
	
	//Spring application Context
	protected static ApplicationContext applicationContext = null;
	
	
	/**
	 * Initialize environment
	 * @throws IOException
	 */
	public void init() throws IOException
	{
		initBaseDirectories();
		
		File eaiFile = getEaiFile();
		// On first run a new serial is generated and saved; later runs decrypt the saved file, so
		// the serial stays the same across starts.
		if(!eaiFile.exists())
		{
			//Create config file
			createEaiContentFromEss();
			write();
		}
		else
			load();
		
		// Set properties not already defined in JVM
		for(Object key : props.keySet())
		{
			String keyStr = (String)key;
			// Values already given to the JVM, such as -D options, win over the file; a blank
			// value counts as unset. The log masks the value.
			if(CommonStringUtils.isBlank(System.getProperty(keyStr)))
			{
				LOGGER.info(key + " : ***");
				System.getProperties().put(key, props.get(key));
			}
		}
		LOGGER.info("Cdc online server to be contacted : {}", System.getProperty("cdconline.server.url"));
		
		// Update variables
		try {
			version = ApplicationRegistry.getApplicationInfoByDir(new File(".")).getVersion();
			LOGGER.info("Package version is '{}'", version);
		} catch (Throwable t) {
			// Used when the install4j registry lookup fails, for example when the code is not run
			// from an installed package.
			version = "4.0.0";
			LOGGER.error("Failed to get version information from package. Defaulting to '{}' to force updates", version);
		}
		
		//Initialize spring context
		applicationContext = new ClassPathXmlApplicationContext("/META-INF/spring/applicationContext.xml");
	}
	
	/**
	 * Load encrypted information from storage
	 * @throws IOException
	 */
	protected void load() throws IOException
	{
		String eaiEnc = FileUtils.readFileToString(getEaiFile(), "UTF-8");
		// Throws if the file was encrypted under a different getOSI value.
		String eai = getEncryptor().decrypt(eaiEnc);
		props = new Properties();
		props.load(new StringReader(eai));
	}
	
	/**
	 * Save information with encryption
	 * @throws IOException
	 */
	public void write() throws IOException
	{
		StringWriter sw = new StringWriter();
		props.store(sw, "EAI configuration File");
		String eaiEnc = getEncryptor().encrypt(sw.toString());
		FileUtils.writeStringToFile(getEaiFile(), eaiEnc, "UTF-8");
	}
	
	
	/**
	 * Return the eai File
	 */
	protected File getEaiFile()
	{
		return new File(getBaseDirectory() + File.separator + ".eai");
	}
	
	/**
	 * Create the eai content from eai.ess 
	 * @throws IOException 
	 */
	protected void createEaiContentFromEss() throws IOException
	{
		props = new Properties();
		// The serial is also the password Preferences uses for its own file, so replacing it makes
		// existing preferences undecryptable.
		String eai = UUID.randomUUID().toString();
		props.setProperty("eai", eai);
		props.setProperty("eam", CommonStringUtils.aggregate(OSUtils.getMacAddresses(), ","));
		
		byte[] eaiEssBytes = null;
		// The eai.ess system property, when set, replaces the resource bundled on the classpath.
		// Either source is decrypted with the same encryptor, so it must have been encrypted with
		// the same getOSI value.
		if(System.getProperty("eai.ess") != null)
			eaiEssBytes = IOUtils.readBytesFromStream(new FileInputStream(System.getProperty("eai.ess")));
		else
			eaiEssBytes = IOUtils.readBytesFromStream(CdCOnlineClient.class.getResourceAsStream("/eai.ess"));
		
		
		String eaiEssEnc = new String(eaiEssBytes, "UTF-8");
		String eaiEssStr = getEncryptor().decrypt(eaiEssEnc);
		Properties eaiEssProps = new Properties();
		eaiEssProps.load(new StringReader(eaiEssStr));
		// Applied after the generated values, so any "eai" or "eam" key in the ess content
		// overrides the new serial and MAC list.
		props.putAll(eaiEssProps);
		
	}
	
	/**
	 * Initialize User base directory
	 */
	protected void initBaseDirectories()
	{
		baseDirectory = System.getProperty("user.home") + File.separator + ".cdconline";
		LOGGER.info("Detected application Directory is : {}", baseDirectory);
		
		//create directories if needed
		createDirectory(baseDirectory);
		createDirectory(baseDirectory + File.separator + "send");
		createDirectory(baseDirectory + File.separator + "receive");
		createDirectory(baseDirectory + File.separator + "reports");
		createDirectory(baseDirectory + File.separator + "error");
		createDirectory(baseDirectory + File.separator + "archive");
		createDirectory(baseDirectory + File.separator + "log");
	}
	
	/**
	 * Existing paths are left alone; a failed mkdirs is only logged, so later file writes into
	 * that directory fail instead.
	 */
	protected void createDirectory(String directoryName)
	{
		File f = new File(directoryName);
		if(!f.exists())
		{
			if (!f.mkdirs())
				LOGGER.error("Failed to create directory '" + directoryName + "'");
			else if(LOGGER.isDebugEnabled())
				LOGGER.debug("Directory '" + directoryName + "' has been created");
		}
	}
	
	/**
	 * Get the encryptor
	 */
	protected StandardPBEStringEncryptor getEncryptor()
	{
		// Created once and reused by load, write and createEaiContentFromEss.
		if(encryptor == null)
		{
			encryptor = new StandardPBEStringEncryptor();
			encryptor.setPassword(OSUtils.getOSI());
		}
		return encryptor;
	}
	
	public String getSerial()
	{
		// props is null until init has created or loaded it, so this call would throw before then.
		return props.getProperty("eai");
	}
	
	public String getMacs()
	{
		return props.getProperty("eam");
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}
	
	public String getBaseDirectory() {
		return baseDirectory;
	}
	
	public void registerUsers(List<String> uids) throws Exception {
		// Relies on init having built the context; before that applicationContext is null.
		SetupService setupService = getApplicationContext().getBean(SetupService.class);
		setupService.declareInstall(getSerial(), getVersion(), uids);
		LOGGER.info("Declaration of new version '{}' for uids '{}' successful.", getVersion(), uids);
	}
	
	public void signContracts(String uid, List<ContractDefinition> contractDefinitions) {
		SetupService setupService = getApplicationContext().getBean(SetupService.class);
		setupService.signContracts(uid, contractDefinitions);
		LOGGER.info("Signature of contracts for uid '{}' successful.", uid);
	}
}
