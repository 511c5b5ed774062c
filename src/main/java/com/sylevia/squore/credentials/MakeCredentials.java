/*
 * Interactive console tool that does one of four things, depending on the parsed command line:
 * show help, store a master key, migrate legacy credential data, or record a credential for a
 * server id. main fills the two static fields first, and every other method reads them, so none
 * may run before main. Values missing from the arguments are asked for on the console, and hidden
 * fields are typed twice to confirm. An existing key or credential is replaced only after a yes/no
 * prompt, unless the overwrite option is given.
 */
package com.sylevia.squore.credentials;

import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.credentials.parameters.CredentialParameters;

import java.io.Console;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class MakeCredentials {

	private static final String ENTER_TO_SKIP = "(press 'Enter' to skip)";
	private static final String MANDATORY = "You must provide ";
	private static final String MANDATORY_SERVER_ID = MANDATORY + "a server id.";
	private static final String MANDATORY_LOGIN = MANDATORY + "a login.";
	private static final String MANDATORY_TOKEN_BECAUSE_NO_LOGIN = MANDATORY + "a token because no login have been provided.";
	private static final String MANDATORY_CREDENTIAL = MANDATORY + "at least a password or a token.";
	private static final String MANDATORY_MASTER_KEY = MANDATORY + "a master key.";
	private static final String LABEL_SERVER_ID = "Server id";
	private static final String LABEL_LOGIN = "Login";
	private static final String LABEL_PASSWORD = "Password";
	private static final String LABEL_TOKEN = "Token";
	private static final String LABEL_MASTER_KEY = "Master key";
	/**
	 * Set once in main and shared by every helper below.
	 */
	private static CredentialsManager credentials;
	private static CredentialParameters parameters;

	public static void main(String[] args) {
		try {
			parameters = new CredentialParameters(args);
			credentials = getCredentialsManager(parameters);
			boolean overwrite = parameters.hasOption(CredentialParameters.OVERWRITE_CRED_ARG);
			boolean ignoreMasterKey = parameters.hasOption(CredentialParameters.IGNORE_MASTER_KEY_ARG);
			// The command checks run in this order: help wins over the master key command, which
			// wins over migration. Anything else adds a credential.
			if (parameters.isHelpCommand()) {
				parameters.displayHelpMenu();
			} else if (parameters.isMasterKeyCommand()) {
				registerMasterKey(overwrite);
			} else if (parameters.isMigrationCommand()) {
				migrateLegacyFileData();
			} else {
				addCredentials(overwrite, ignoreMasterKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static CredentialsManager getCredentialsManager(CredentialParameters params) throws CredentialException {
		String credentialsDir = params.getParameterValue(CredentialParameters.CREDENTIALS_DIR);
		return CredentialsManagerFactory.getCredentialsManager(credentialsDir);
	}

	private static void registerMasterKey(boolean overwrite) throws CredentialException {
		// Without the overwrite option, an existing master key is replaced only if the user
		// answers yes.
		boolean noIssueWithExistingMasterKey = overwriteMasterKeyConfirmation(overwrite);
		if (noIssueWithExistingMasterKey) {
			String inputMasterKey = parameters.getParameterValue(CredentialParameters.ENCRYPT_MASTER_KEY);
			// The key may come from the arguments. Otherwise it is read hidden, cannot be skipped
			// and must be confirmed.
			if (inputMasterKey == null) {
				inputMasterKey = readMasterKey();
			}
			credentials.writeCredentialsSecurity(inputMasterKey);
			System.out.println("Master key registered.");
		}
	}

	private static boolean overwriteMasterKeyConfirmation(boolean overwrite) {
		boolean doesMasterKeyExists = credentials.isEncryptionConfigured();
		boolean noIssueWithExistingMasterKey = true;
		if (!overwrite && doesMasterKeyExists) {
			String confirmationMsg = "The Master Key already exists. Overwrite?";
			noIssueWithExistingMasterKey = readConfirmation(confirmationMsg);
		}
		return noIssueWithExistingMasterKey;
	}

	private static void migrateLegacyFileData() throws CredentialException {
		HashMap<String, byte[]> legacyFileData = CredentialsUpgradeUtils.getLegacyFileData();
		credentials.migrateLegacyCredentials(legacyFileData);
		System.out.println("Legacy credentials migrated.");
	}
	
	private static void addCredentials(boolean overwrite, boolean ignoreMasterKey) throws CredentialException {
		Credential credential = new Credential(parameters);
		// If no master key is configured, the user must accept storing the credential unencrypted,
		// unless the ignore option is set. Answering no stops before any prompt.
		boolean noIssueWithEncryption = encryptionConfirmation(ignoreMasterKey);
		if (noIssueWithEncryption) {
			if (!credential.hasServerId()) {
				credential.setServerId(readMandatoryField(LABEL_SERVER_ID, MANDATORY_SERVER_ID));
			}
			// Login is prompted as mandatory when a password was given alone. It is optional when
			// neither password nor token was given, and not asked at all when only a token was
			// given.
			if (!credential.hasLogin()) {
				if (credential.hasPassword()) { // If a password is provided without login
					credential.setLogin(readMandatoryField(LABEL_LOGIN, MANDATORY_LOGIN));
				} else if (!credential.hasToken()) {
					credential.setLogin(readField(LABEL_LOGIN, ENTER_TO_SKIP));
				}
			}
			boolean userLoginProvided = credential.hasLogin();
			if (userLoginProvided) {
				// With a login, at least one of token and password is needed. Both are asked for,
				// each skippable, and the pair is asked again while both stay empty.
				while (notValidCredentialsWhenLoginIsProvided(credential)) {
					credential.setToken(readToken(true));
					credential.setPassword(readPassword());
					if (notValidCredentialsWhenLoginIsProvided(credential)) {
						System.err.println(MANDATORY_CREDENTIAL);
					}
				}
			} else {
				// Without a login the token is the only credential, so it is asked for without a
				// skip option.
				if (!credential.hasToken()) {
					credential.setToken(readToken(false));
				}
			}
			// Re-checks the same rules as the prompts above. It throws CredentialException for
			// argument combinations that still break them.
			checkCredentials(credential);
			boolean noIssueWithExistingCred = overwriteCredentialConfirmation(credential, overwrite);
			if (noIssueWithExistingCred) {
				addCredentials(credential);
			}
		}
	}

	private static boolean encryptionConfirmation(boolean ignoreMasterKey) {
		boolean noEncryption = !credentials.isEncryptionConfigured();
		boolean noIssueWithEncryption = true;
		if (!ignoreMasterKey && noEncryption) {
			String confirmationMsg = "No " + LABEL_MASTER_KEY.toLowerCase(Locale.ROOT) + " found. Provided credentials will not be encrypted. Continue?";
			noIssueWithEncryption = readConfirmation(confirmationMsg);
		}
		return noIssueWithEncryption;
	}

	private static boolean readConfirmation(String message) {
		Console console = System.console();
		// Boxed so that null means no recognised answer yet. The loop repeats the question until
		// yes, y, no or n is typed, in any letter case.
		Boolean confirm = null;
		String no = "no";
		String noShort = "n";
		String yes = "yes";
		String yesShort = "y";
		while (confirm == null) {
			// The prompt ends with ' [no/yes]: '.
			String answer = console.readLine(message + " [%s/%s]: ", no, yes);
			if (yes.equalsIgnoreCase(answer) || yesShort.equalsIgnoreCase(answer)) {
				confirm = true;
			} else if (no.equalsIgnoreCase(answer) || noShort.equalsIgnoreCase(answer)) {
				confirm = false;
			}
		}
		return confirm;
	}

	private static boolean notValidCredentialsWhenLoginIsProvided(Credential credential) {
		return (!credential.hasPassword() && !credential.hasToken());
	}
	
	/**
	 * Repeats the prompt until readField returns a non-null value, printing errorMsg after each
	 * failed attempt.
	 */
	private static String readMandatoryField(String fieldName, String errorMsg) {
		boolean isValid = false;
		String fieldValue = null;
		while (!isValid) {
			fieldValue = readField(fieldName);
			if (fieldValue == null) {
				System.err.println(errorMsg);
			} else {
				isValid = true;
			}
		}
		return fieldValue;
	}

	private static String readField(String fieldName) {
		return readField(fieldName, null);
	}

	private static String readField(String fieldName, String complementaryMsg) {
		Console console = System.console();
		// Without a complementary message the second argument is ignored by the shorter format.
		// For example, 'Server id: ' versus 'Login (press 'Enter' to skip): '.
		String format = (Strings.nullOrBlank(complementaryMsg)) ? "%s: " : "%s %s: ";
		String fieldValue = console.readLine(format, fieldName, complementaryMsg);
		return Strings.nullIfBlank(fieldValue);
	}

	private static String readToken(boolean userLoginProvided) {
		// With a login the token may be skipped. Without one, a blank entry prints the
		// token-specific message instead of the generic one.
		String errorMsg = (userLoginProvided) ? null : MANDATORY_TOKEN_BECAUSE_NO_LOGIN;
		return readHiddenField(LABEL_TOKEN, userLoginProvided, errorMsg);
	}

	private static String readPassword() {
		return readHiddenField(LABEL_PASSWORD, true, null);
	}

	private static String readMasterKey() {
		return readHiddenField(LABEL_MASTER_KEY, false, MANDATORY_MASTER_KEY);
	}

	/**
	 * Reads a value without echo, then asks for it again to confirm. A blank first entry ends the
	 * loop when canSkip is true. Otherwise it prints errorMsg, or 'Field is mandatory.' when
	 * errorMsg is blank, and asks again.
	 */
	private static String readHiddenField(String fieldName, boolean canSkip, String errorMsg) {
		Console console = System.console();
		String fieldValue = null;
		char[] hiddenField = null;
		char[] confirmHiddenField;
		boolean emptyValue;
		boolean isValid = false;
		while (!isValid) {
			String skipMsg = (canSkip) ? " " + ENTER_TO_SKIP : "";
			hiddenField = console.readPassword("%s%s: ", fieldName, skipMsg);
			emptyValue = Strings.nullOrBlank(String.valueOf(hiddenField));
			if (!emptyValue) {
				confirmHiddenField = console.readPassword("Confirm %s: ", fieldName.toLowerCase(Locale.ROOT));
				if (Arrays.equals(hiddenField, confirmHiddenField)) {
					isValid = true;
				} else {
					// For example, the token label gives 'Tokens do not match.', and the loop
					// restarts from the first entry.
					System.err.println(Strings.capitalizeFirstLetter(fieldName) + "s do not match.");
				}
			} else if (canSkip) {
				isValid = true;
			} else {
				String message = (Strings.nullOrBlank(errorMsg)) ? Strings.capitalizeFirstLetter(fieldName) + " is mandatory." : errorMsg;
				System.err.println(message);
			}
		}
		// A skipped entry also ends up here and is passed through nullIfBlank, the same as
		// readField does.
		fieldValue = String.valueOf(hiddenField);
		return Strings.nullIfBlank(fieldValue);
	}

	/**
	 * Rules, checked in order: a server id is required. Without a login, no password may be given
	 * and a token is required. With a login, at least one of password and token is required.
	 */
	private static void checkCredentials(Credential credential) throws CredentialException {
		if (!credential.hasServerId()) {
			throw new CredentialException("the server id is mandatory.");
		} else if (!credential.hasLogin()) {
			if (credential.hasPassword()) {
				throw new CredentialException("the password should not be provided without login.");
			} else if (!credential.hasToken()) {
				throw new CredentialException("the token should be provided if there's no login.");
			}
		} else if (notValidCredentialsWhenLoginIsProvided(credential)) {
			throw new CredentialException("token and password should not be both null or blank.");
		}

	}
	
	private static boolean overwriteCredentialConfirmation(Credential credential, boolean overwrite) {
		boolean noIssueWithExistingCred = true;
		boolean credentialExists = credentials.credentialExists(credential);
		if (!overwrite && credentialExists) {
			StringBuilder confirmationMsg = new StringBuilder();
			confirmationMsg.append("The ");
			// The message names what is being replaced. No login gives 'The server token already
			// exists. Overwrite?'; a login with password and token gives 'The password and/or
			// token already exists. Overwrite?'.
			if (!credential.hasLogin()) {
				confirmationMsg.append("server token ");
			} else if (credential.hasPassword()) {
				confirmationMsg.append("password ");
				if (credential.hasToken()) {
					confirmationMsg.append("and/or token ");
				}
			} else if (credential.hasToken()) {
				confirmationMsg.append("token ");
			}
			confirmationMsg.append("already exists. Overwrite?");
			noIssueWithExistingCred = readConfirmation(confirmationMsg.toString());
		}
		return noIssueWithExistingCred;
	}

	/**
	 * Overload called only once every check and confirmation has passed. The manager does the
	 * storing.
	 */
	private static void addCredentials(Credential credential) throws CredentialException {
		credentials.addCredential(credential);
		System.out.println("Credentials for server id '" + credential.getServerId() + "' saved.");
	}
}
