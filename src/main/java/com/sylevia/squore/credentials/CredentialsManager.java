package com.sylevia.squore.credentials;

import java.nio.file.Path;
import java.util.HashMap;

/**
 * Stores server tokens, user tokens and passwords keyed by server id. They live in a credentials
 * file and are encrypted with a master key when one is kept in the separate security file.
 */
public interface CredentialsManager {

    /**
     * @return The path to the credentials file.
     */
    Path getCredentialsFile();

    /**
     * @return The path to the credentials security file.
     */
    Path getCredentialsSecurityFile();

    /**
     * Writes the credentials security file with the given master key.
     *
     * @param masterKey The key to be encrypted and then written to the credentials security file
     * @throws CredentialException
     */
    void writeCredentialsSecurity(String masterKey) throws CredentialException;

    /**
     * Adds the legacy credentials that are not already known, then writes the credentials file.
     *
     * @param legacyFileData The list of legacy credentials to migrate
     * @throws CredentialException
     */
    void migrateLegacyCredentials(HashMap<String, byte[]> legacyFileData) throws CredentialException;

    /**
     * @return True if a master key was found ; else false.
     */
    boolean isEncryptionConfigured();

    /**
     * With a login, returns true if a password or token is stored for that server and login.
     * Without a login, it checks for a server token only. Lookup failures count as absent rather
     * than being thrown.
     */
    boolean credentialExists(Credential credential);

    /**
     * Add new credential to the credentials file.
     * If an authentication token/password already exists, it will be overwritten.
     *
     * @param credential The new credential details
     * @throws CredentialException
     */
    void addCredential(Credential credential) throws CredentialException;

    /**
     * Retrieves server token from credentials file based on a given Squore server URL.
     *
     * @param serverId The Squore server identifier to search for
     * @throws CredentialException
     * @return The decrypted server token associated with the given server id.
     */
    public String getToken(String serverId) throws CredentialException;

    /**
     * Retrieves user token from credentials file based on a given Squore server URL and a user login.
     *
     * @param serverId      The Squore server identifier to search for
     * @param userLogin The user login to search for
     * @return The decrypted user token associated with the given server / login
     * @throws CredentialException
     */
    public String getToken(String serverId, String userLogin) throws CredentialException;

    /**
     * Retrieves a user password from credentials file based on a given Squore server URL and a user login.
     *
     * @param serverId      The Squore server identifier to search for
     * @param userLogin The user login to search for
     * @return The decrypted user password associated with the given server / login
     * @throws CredentialException
     */
    String getPassword(String serverId, String userLogin) throws CredentialException;

    /**
     * Adds or updates a credential in memory only, without writing the credentials file.
     *
     * @param credential ; the new credential details
     * @throws CredentialException
     */
    void addTemporaryCredential (Credential credential) throws CredentialException;

}
