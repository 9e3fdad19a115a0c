// Stand-in for the trust center's SetupService: accounts come from <data>/accounts.properties,
// declared installs and signed contracts are recorded in <work>/installs.log and
// <work>/contracts.log.
package ch.daldario.cdconline.stub.soap;

import ch.daldario.cdconline.data.AccountInformation;
import ch.daldario.cdconline.data.ContractDefinition;
import ch.daldario.cdconline.data.LoginStatus;
import ch.daldario.cdconline.service.SetupService;
import ch.daldario.cdconline.stub.WorkFiles;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The accounts file holds, per account n (1, 2, ... without gap): account.n.login, .password,
 * .uid, .gln, .firstName, .lastName, .state (active, blocked or refused), .admin (true/false) and
 * the contracts account.n.contract.m.title and .url (m = 1, 2, ...; url relative to this server).
 * It is read on each call.
 */
public class SetupServiceStub implements SetupService {

	private static final Logger LOGGER = LogManager.getLogger(SetupServiceStub.class);

	private final File accountsFile;
	private final File workDir;
	private final Supplier<String> baseUrl;

	public SetupServiceStub(File dataDir, File workDir, Supplier<String> baseUrl) {
		this.accountsFile = new File(dataDir, "accounts.properties");
		this.workDir = workDir;
		this.baseUrl = baseUrl;
	}

	@Override
	public AccountInformation login(String login, String password) {
		Properties accounts = loadAccounts();
		String key = findAccount(accounts, login);
		LoginStatus status = check(accounts, key, password);
		LOGGER.info("login {} : {}", login, status);
		if (status != LoginStatus.SUCCESS) {
			return failure(login, status);
		}
		return information(accounts, key, true);
	}

	@Override
	public AccountInformation adminLogin(String adminLogin, String adminPassword, String doctorLogin) {
		Properties accounts = loadAccounts();
		String adminKey = findAccount(accounts, adminLogin);
		LoginStatus status = check(accounts, adminKey, adminPassword);
		if (status == LoginStatus.SUCCESS && !Boolean.parseBoolean(accounts.getProperty(adminKey + ".admin"))) {
			status = LoginStatus.NOT_ADMIN;
		}
		if (status == LoginStatus.SUCCESS) {
			String doctorKey = findAccount(accounts, doctorLogin);
			if (doctorKey != null) {
				LOGGER.info("adminLogin {} pour {} : SUCCESS", adminLogin, doctorLogin);
				return information(accounts, doctorKey, false);
			}
			status = LoginStatus.UNKOWN_LOGIN;
		}
		LOGGER.info("adminLogin {} pour {} : {}", adminLogin, doctorLogin, status);
		return failure(doctorLogin, status);
	}

	@Override
	public boolean declareInstall(String serial, String version, List<String> uids) {
		LOGGER.info("declareInstall {} {} {}", serial, version, uids);
		WorkFiles.record(new File(workDir, "installs.log"), serial, version, uids);
		return true;
	}

	@Override
	public void signContracts(String account, List<ContractDefinition> contracts) {
		List<String> signed = new ArrayList<>();
		if (contracts != null) {
			for (ContractDefinition contract : contracts) {
				signed.add(contract.getTitle() + " | " + contract.getUrl() + " | "
						+ (contract.getSignatureDate() == null ? null : contract.getSignatureDate().toInstant()));
			}
		}
		LOGGER.info("signContracts {} {}", account, signed);
		WorkFiles.record(new File(workDir, "contracts.log"), account, signed);
	}

	private Properties loadAccounts() {
		Properties accounts = new Properties();
		try (Reader reader = Files.newBufferedReader(accountsFile.toPath(), StandardCharsets.UTF_8)) {
			accounts.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return accounts;
	}

	/**
	 * @return the key prefix ("account.n") of the login, or null when no account has it.
	 */
	private static String findAccount(Properties accounts, String login) {
		for (int n = 1; accounts.containsKey("account." + n + ".login"); n++) {
			if (accounts.getProperty("account." + n + ".login").equals(login)) {
				return "account." + n;
			}
		}
		return null;
	}

	private static LoginStatus check(Properties accounts, String key, String password) {
		if (key == null) {
			return LoginStatus.UNKOWN_LOGIN;
		}
		if (!Objects.equals(accounts.getProperty(key + ".password"), password)) {
			return LoginStatus.BAD_CREDENTIALS;
		}
		switch (accounts.getProperty(key + ".state", "")) {
			case "active":
				return LoginStatus.SUCCESS;
			case "refused":
				return LoginStatus.NOT_ALLOWED;
			default:
				return LoginStatus.BAD_ACCOUNT;
		}
	}

	private static AccountInformation failure(String login, LoginStatus status) {
		AccountInformation information = new AccountInformation();
		information.setLogin(login);
		information.setStatus(status);
		return information;
	}

	private AccountInformation information(Properties accounts, String key, boolean withContracts) {
		AccountInformation information = new AccountInformation();
		information.setStatus(LoginStatus.SUCCESS);
		information.setLogin(accounts.getProperty(key + ".login"));
		information.setUid(accounts.getProperty(key + ".uid"));
		information.setGln(accounts.getProperty(key + ".gln"));
		information.setFirstName(accounts.getProperty(key + ".firstName"));
		information.setLastName(accounts.getProperty(key + ".lastName"));
		if (withContracts) {
			List<ContractDefinition> contracts = new ArrayList<>();
			for (int m = 1; accounts.containsKey(key + ".contract." + m + ".title"); m++) {
				ContractDefinition contract = new ContractDefinition();
				contract.setTitle(accounts.getProperty(key + ".contract." + m + ".title"));
				contract.setUrl(baseUrl.get() + "/" + accounts.getProperty(key + ".contract." + m + ".url"));
				contracts.add(contract);
			}
			information.setContracts(contracts);
		}
		return information;
	}
}
