/*
 * Manages credentials kept in two files in one base directory: a credentials XML with tokens and
 * passwords per server, and a security XML with the master key. The constructor loads both files
 * once into memory and builds a CredentialsCipher from the key, which may be null. Lookups pass
 * stored values through the cipher. Additions are encrypted only when a key was loaded, and they
 * are written to disk by addCredential and migrateLegacyCredentials but not by
 * addTemporaryCredential. Legacy entries are decoded through CredentialsUpgradeUtils and stored
 * through the same add path.
 */
package com.sylevia.squore.credentials;

import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.credentials.cipher.CredentialsCipher;
import com.sylevia.squore.credentials.util.UrlUtils;
import com.sylevia.squore.credentials.xml.CredentialsSecurityXml;
import com.sylevia.squore.credentials.xml.CredentialsXml;
import com.sylevia.squore.credentials.xml.ServerXml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

class CredentialsManagerImpl implements CredentialsManager {

    public static final String CREDENTIALS_FILENAME = "credentials.xml";
    public static final String CREDENTIALS_SECURITY_FILENAME = "credentialsSecurity.xml";

    /**
     * Printed to standard output, followed by the quoted id, for each stored server id that
     * UrlUtils flags as a legacy URL path.
     */
    public static final String WARNING_LEGACY_URL = "Warning : You might want to update the legacy server url";

    private Path baseDir;
    private Path credentialsFile;
    private CredentialsXml credentials;
    private Path credentialsSecurityFile;
    /**
     * Stays null when there is no security file; isEncryptionConfigured reports that null, and the
     * cipher is built with it.
     */
    private String masterKey;
    private CredentialsCipher cipher;

    /**
     * Loads the credentials and the master key found in the base dir.
     *
     * @param baseDir The path of the directory containing the credentials.xml file
     * @throws CredentialException
     */
    CredentialsManagerImpl(Path baseDir) throws CredentialException {
        this.baseDir = baseDir;
        initFiles();
        // initFiles must run first, because loading reads the two paths it resolves.
        loadCredentialsData();
    }

    private void initFiles() {
        credentialsFile = getCredFile(CREDENTIALS_FILENAME);
        credentialsSecurityFile = getCredFile(CREDENTIALS_SECURITY_FILENAME);
    }

    private Path getCredFile(String fileName) {
        return baseDir.resolve(fileName);
    }

    private void loadCredentialsData() throws CredentialException {
        loadCredentials();
        checkLegacyServerIds();
        // The master key must be loaded before the cipher is built, because the cipher receives
        // its value at construction. writeCredentialsSecurity does not update masterKey or cipher
        // in this instance.
        loadMasterKey();
        cipher = new CredentialsCipher(masterKey);
    }

    private void loadCredentials() throws CredentialException {
        if (Files.exists(credentialsFile)) {
            credentials = CredentialsXml.fromXml(credentialsFile);
        } else {
            credentials = new CredentialsXml();
        }
    }

    private void checkLegacyServerIds() {
        for (ServerXml server : credentials.getServers()) {
            String serverId = server.getId();
            if (UrlUtils.isLegacyURLPath(serverId)) {
                System.out.println(WARNING_LEGACY_URL + " '" + serverId + "'");
            }
        }
    }

    private void loadMasterKey() throws CredentialException {
        // Without the security file, masterKey stays null and later additions are stored without
        // encryption.
        if (Files.exists(credentialsSecurityFile)) {
            masterKey = CredentialsSecurityXml.fromXml(credentialsSecurityFile).getMasterKey();
        }
    }

    @Override
    public Path getCredentialsFile() {
        return credentialsFile;
    }

    @Override
    public Path getCredentialsSecurityFile() {
        return credentialsSecurityFile;
    }

    @Override
    public void writeCredentialsSecurity(String inputMasterKey) throws CredentialException {
        // Null or blank keys are rejected before encryption, so no empty master key is written.
        if (Strings.nullOrBlank(inputMasterKey)) {
            throw new CredentialException("Cannot create credentials security as the master key is null or blank.");
        }

        String encryptedMasterKey = CredentialsCipher.encryptMasterKey(inputMasterKey);

        CredentialsSecurityXml credentialsSecurity = new CredentialsSecurityXml(encryptedMasterKey);

        credentialsSecurity.toXml(credentialsSecurityFile);
    }

    @Override
    public void migrateLegacyCredentials(HashMap<String, byte[]> legacyFileData) throws CredentialException {
        // Null or empty input raises LegacyCredentialException, which callers can also catch as
        // CredentialException.
        if (legacyFileData == null || legacyFileData.isEmpty()) {
            throw new LegacyCredentialException("No legacy format credentials found.");
        }

        // Keys whose password is already stored, or whose token is stored for the legacy token
        // URL, are filtered out, so migration does not overwrite existing entries.
        Set<String> credentialsToAdd = legacyFileData.keySet().stream()
                .filter(key -> !CredentialsUpgradeUtils.credentialExists(key, credentials))
                .collect(Collectors.toSet());

        for (String key : credentialsToAdd) {
            loadLegacyCredential(key, legacyFileData.get(key));
        }

        // The file is written once, after all entries are added. A decoding failure in any entry
        // throws before this point, so the file is left as it was while earlier entries remain in
        // memory.
        writeCredentials();
    }

    private void loadLegacyCredential(String legacyKey, byte[] encryptedPwd) throws CredentialException {
        Credential legacyCredential = new Credential();
        legacyCredential.setServerId(CredentialsUpgradeUtils.getUrl(legacyKey));
        legacyCredential.setLogin(CredentialsUpgradeUtils.getLogin(legacyKey));

        String passwordOrToken = CredentialsUpgradeUtils.getPassword(encryptedPwd);

        // Entries stored under LEGACY_APPLICATION_TOKEN_URL become a token for
        // LEGACY_APPLICATION_URL; every other entry becomes a password for its own URL and login.
        if (Objects.equals(legacyCredential.getServerId(), CredentialsUpgradeUtils.LEGACY_APPLICATION_TOKEN_URL)) {
            legacyCredential.setServerId(CredentialsUpgradeUtils.LEGACY_APPLICATION_URL);
            legacyCredential.setToken(passwordOrToken);
            updateOrAddCredentials(legacyCredential);
        } else {
            legacyCredential.setPassword(passwordOrToken);
            updateOrAddCredentials(legacyCredential);
        }
    }

    @Override
    public boolean isEncryptionConfigured() {
        return masterKey != null;
    }

    @Override
    public boolean credentialExists(Credential credential) {
        // With a login, the password is checked first and the token only if no password was found,
        // because || short-circuits; a login with neither secret yields false. Without a login,
        // only the server-level token is checked and any password is ignored.
        boolean credentialExists = false;

        if (credential.hasLogin()) {
            if (credential.hasPassword()) {
                credentialExists = passwordExists(credential.getServerId(), credential.getLogin());
            }
            if (credential.hasToken()) {
                credentialExists = credentialExists || tokenExists(credential.getServerId(), credential.getLogin());
            }
        } else {
            // server token only
            credentialExists = serverTokenExists(credential.getServerId());
        }

        return credentialExists;
    }

    private boolean serverTokenExists(String serverId) {
        boolean exists = false;
        try {
            // A blank server id, or any other CredentialException from the lookup, counts as
            // absent, as does a null decrypted value.
            exists = getToken(serverId) != null;
        } catch (CredentialException notExists) {
        }
        return exists;
    }

    private boolean passwordExists(String serverId, String login) {
        boolean exists = false;
        try {
            exists = getPassword(serverId, login) != null;
        } catch (CredentialException notExists) {
        }
        return exists;
    }

    private boolean tokenExists(String serverId, String login) {
        boolean exists = false;
        try {
            exists = getToken(serverId, login) != null;
        } catch (CredentialException notExists) {
        }
        return exists;
    }

    @Override
    public void addCredential(Credential credential) throws CredentialException {
        updateOrAddCredentials(credential);
        writeCredentials();
    }

    private void updateOrAddCredentials(Credential credential) throws CredentialException {
        String token = credential.getToken();
        String password = credential.getPassword();
        if (isEncryptionConfigured()) {
            // With a master key, both token and password go through the cipher even when one of
            // them is null; without one, the plain values are stored.
            token = cipher.encryptCredential(token);
            password = cipher.encryptCredential(password);
        }
        credentials.updateOrAddCredential(credential.getServerId(), credential.getLogin(), token, password);
    }

    private void writeCredentials() throws CredentialException {
        credentials.toXml(credentialsFile);
    }

    @Override
    public String getToken(String serverId) throws CredentialException {
        return searchToken(serverId, null, false);
    }

    @Override
    public String getToken(String serverId, String userLogin) throws CredentialException {
        return searchToken(serverId, userLogin, true);
    }

    @Override
    public void addTemporaryCredential(Credential credential) throws CredentialException {
        // The change stays in memory only until a later addCredential or migrateLegacyCredentials
        // writes the whole set, which then includes it.
        updateOrAddCredentials(credential);
    }

    private String searchToken(String serverId, String userLogin, boolean tokenWithLogin) throws CredentialException {
        String token = null;
        try {
            checkSearchParameters(serverId, userLogin, tokenWithLogin);
            // A server token is searched with a null login, even if a login was passed.
            String searchedLogin = tokenWithLogin ? userLogin : null;
            String xmlToken = credentials.findToken(serverId, searchedLogin);
            // The stored value goes through decryptCredential whether or not a master key was
            // loaded.
            token = cipher.decryptCredential(xmlToken);
        } catch (CredentialException e) {
            String credType = tokenWithLogin ? "token" : "server token";
            throwCredentialSearchError(serverId, userLogin, credType, e);
        }
        return token;
    }

    @Override
    public String getPassword(String serverId, String userLogin) throws CredentialException {
        String password = null;
        try {
            checkSearchParameters(serverId, userLogin, true);
            String xmlPassword = credentials.findPassword(serverId, userLogin);
            password = cipher.decryptCredential(xmlPassword);
        } catch (CredentialException e) {
            throwCredentialSearchError(serverId, userLogin, "password", e);
        }
        return password;
    }

    /**
     * A login is required for password and user-token lookups, but not for server tokens.
     */
    private void checkSearchParameters(String serverId, String userLogin, boolean mandatoryLogin) throws CredentialException {
        if (Strings.nullOrBlank(serverId)) {
            throw new CredentialException("Server id should not be null or blank.");
        }
        if (mandatoryLogin && Strings.nullOrBlank(userLogin)) {
            throw new CredentialException("Login should not be null or blank.");
        }
    }

    /**
     * For credType "password", server "s1" and login "bob", this throws "Unable to get the
     * 'password' associated with server id 's1' and login 'bob'."; a null login, as in a
     * server-token lookup, leaves out the login clause.
     */
    private void throwCredentialSearchError(String serverId, String userLogin, String credType, Throwable cause) throws CredentialException {
        StringBuilder errorMsgBuilder = new StringBuilder();
        errorMsgBuilder.append("Unable to get the '").append(credType).append("' associated with server id '").append(serverId).append("'");
        if (userLogin != null) {
            errorMsgBuilder.append(" and login '").append(userLogin).append("'");
        }
        errorMsgBuilder.append(".");
        throw new CredentialException(errorMsgBuilder.toString(), cause);
    }

}
