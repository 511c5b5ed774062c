/*
 * Encrypts and decrypts credential strings with the Plexus cipher in two layers. The stored master
 * key is itself encrypted, using the current user.name system property as pass phrase. The
 * constructor decrypts it once and keeps it, and each credential is then encrypted or decrypted
 * with that plain master key. Decryption returns strings the cipher does not recognise as
 * encrypted unchanged.
 */
package com.sylevia.squore.credentials.cipher;

import com.sylevia.squore.core.util.Strings;

import org.sonatype.plexus.components.cipher.DefaultPlexusCipher;
import org.sonatype.plexus.components.cipher.PlexusCipher;
import org.sonatype.plexus.components.cipher.PlexusCipherException;

public class CredentialsCipher {

	private final String decryptedMasterKey;
	
	public CredentialsCipher(String masterKey) throws CredentialCipherException {
		this.decryptedMasterKey = decryptMasterKey(masterKey);
	}

	public static String encryptMasterKey(String masterKey) throws CredentialCipherException {
		return encrypt(masterKey, getMasterKeyPassPhrase());
	}

	private String decryptMasterKey(String masterKey) throws CredentialCipherException {
		return decrypt(masterKey, getMasterKeyPassPhrase());
	}

	/**
	 * Ties the master key to the account running the JVM: under another user name it is decrypted
	 * with a different pass phrase.
	 */
	private static String getMasterKeyPassPhrase() {
		return System.getProperty("user.name");
	}
	
	public String encryptCredential(String credential) throws CredentialCipherException {
		return encrypt(credential, this.decryptedMasterKey);
	}
	
	public String decryptCredential(String credential) throws CredentialCipherException {
		return decrypt(credential, this.decryptedMasterKey);
	}
	
	private static String encrypt(String toEncrypt, String passPhrase) throws CredentialCipherException {
		// The pass phrase is checked before the null test, so a blank key fails even for a null
		// value. Otherwise a null value is returned as null.
		checkKey(passPhrase);
		String encrypted = toEncrypt;
		try {
			if (toEncrypt != null) {
				encrypted = getPlexusCipher().encryptAndDecorate(toEncrypt, passPhrase);
			}
		} catch (PlexusCipherException e) {
			throw new CredentialCipherException(e);
		}
		return encrypted;
	}

	private static String decrypt(String toDecrypt, String passPhrase) throws CredentialCipherException {
		String decrypted = toDecrypt;
		try {
			// Values the cipher does not see as encrypted skip both the key check and decryption,
			// so unencrypted stored credentials read back as they are.
			if (isEncrypted(toDecrypt)) {
				checkKey(passPhrase);
				decrypted = getPlexusCipher().decryptDecorated(toDecrypt, passPhrase);
			}
		} catch (PlexusCipherException e) {
			throw new CredentialCipherException(e);
		}
		return decrypted;
	}

	private static boolean isEncrypted(String password) throws CredentialCipherException {
		try {
			return getPlexusCipher().isEncryptedString(password);
		} catch (PlexusCipherException e) {
			throw new CredentialCipherException(e);
		}
	}

	private static void checkKey(String key) throws CredentialCipherException {
		if (Strings.nullOrBlank(key)) {
			throw new CredentialCipherException("The given pass phrase for decryption is null or blank.");
		}
	}
	
	/**
	 * Creates a new cipher on each call; no cipher state is kept between calls.
	 */
	private static PlexusCipher getPlexusCipher() throws PlexusCipherException {
		return new DefaultPlexusCipher();
	}
}
