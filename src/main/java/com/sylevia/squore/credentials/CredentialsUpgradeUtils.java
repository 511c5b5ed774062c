/*
 * Helpers for importing credentials from a legacy store. The store is a serialized map read from a
 * dot-file in the user's home directory. Each key joins a server URL and a login with a separator
 * character, and each value holds encrypted secret bytes. The key parsers, the existence check
 * against CredentialsXml and the decoder are used while entries are migrated into the current
 * credentials file.
 */
package com.sylevia.squore.credentials;

import com.sylevia.squore.credentials.cipher.LegacyCrypto;
import com.sylevia.squore.credentials.xml.CredentialsXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

class CredentialsUpgradeUtils {

    static final char LEGACY_KEY_SEPARATOR = '§';
    static final String LEGACY_APPLICATION_TOKEN_URL = "squore-token";
    static final String LEGACY_APPLICATION_URL = "squore";

    @SuppressWarnings("unchecked")
    static HashMap<String, byte[]> getLegacyFileData() throws LegacyCredentialException {
        HashMap<String, byte[]> legacyFileData;
        try {
            File legacyFile = getLegacyFile();
            if (!legacyFile.exists()) {
                throw new LegacyCredentialException("The legacy file \"" + legacyFile.getAbsolutePath() + "\" does not exist");
            }

            try (FileInputStream fis = new FileInputStream(legacyFile); ObjectInputStream ois = new ObjectInputStream(fis)) {
                legacyFileData = (HashMap<String, byte[]>) ois.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new LegacyCredentialException("Could not read the legacy file data", e);
        }
        return legacyFileData;
    }

    private static File getLegacyFile() {
        String legacyFilePath = System.getProperty("user.home") + File.separator + ".squorerc";
        return new File(legacyFilePath);
    }

    /**
     * Only keys that contain the separator can match. An entry under LEGACY_APPLICATION_TOKEN_URL
     * is looked up as a token for LEGACY_APPLICATION_URL, which mirrors how migration stores it,
     * and a lookup exception counts as not found.
     */
    static boolean credentialExists(String legacyKey, CredentialsXml credentials) {
        String url = getUrl(legacyKey);
        String login = getLogin(legacyKey);
        boolean validKey = url != null && login != null;
        boolean pwdFound = false;
        if (validKey) {
            try {
                if (url.equals(LEGACY_APPLICATION_TOKEN_URL)) {
                    pwdFound = credentials.findToken(LEGACY_APPLICATION_URL, login) != null;
                } else {
                    pwdFound = credentials.findPassword(url, login) != null;
                }
            } catch (CredentialException notExists) {
            }
        }
        return validKey && pwdFound;
    }

    static String getUrl(String key) {
        String url = null;
        // For "host§bob" the separator sits at index 4, giving url "host" here and login "bob" in
        // getLogin; without a separator both return null.
        int urlEndIndex = key.indexOf(LEGACY_KEY_SEPARATOR);
        if (urlEndIndex > -1) {
            url = key.substring(0, urlEndIndex);
        }
        return url;
    }

    static String getLogin(String key) {
        String login = null;
        int loginBeginIndex = key.indexOf(LEGACY_KEY_SEPARATOR) + 1;
        if (loginBeginIndex > 0 && key.length() > 0) {
            login = key.substring(loginBeginIndex);
        }
        return login;
    }

    static String getPassword(byte[] encryptedPwd) throws LegacyCredentialException {
        return LegacyCrypto.decrypt(encryptedPwd);
    }

}
