/*
 * Checks the credentials store that CredentialsManagerFactory opens in a folder. It covers values
 * encrypted under a registered master key, lookup of the saved server id that best prefixes a URL,
 * and the errors for duplicate ids, malformed files and blank arguments. Each test gets its own
 * temporary folder, so no state crosses tests. Reopening the folder through the factory proves
 * that the values survive on disk.
 */
package com.sylevia.squore.credentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CredentialsManagerTest {

    private static final String SERVER = "http://localhost:8180/";

    @TempDir
    Path dir;

    @Test
    void encryptsWithTheMasterKeyAndGivesTheValuesBackInClear() throws Exception {
        // The master key is written through one manager; a second manager opened afterwards finds
        // it and reports encryption as configured.
        CredentialsManagerFactory.getCredentialsManager(dir).writeCredentialsSecurity("master");
        CredentialsManager manager = CredentialsManagerFactory.getCredentialsManager(dir.toString());
        assertTrue(manager.isEncryptionConfigured());

        manager.addCredential(new Credential(SERVER, "bob", "bob-token", "bob-password"));
        // A credential without a user holds a server-wide token, which the one-argument getToken
        // reads back.
        manager.addCredential(new Credential(SERVER, null, "server-token", null));

        String file = Files.readString(manager.getCredentialsFile());
        // Neither file may contain the secrets in clear, and the security file may not contain the
        // master key as a plain element value.
        assertFalse(file.contains("bob-password") || file.contains("bob-token") || file.contains("server-token"));
        assertFalse(Files.readString(manager.getCredentialsSecurityFile()).contains(">master<"));

        CredentialsManager reread = CredentialsManagerFactory.getCredentialsManager(dir);
        assertEquals("bob-token", reread.getToken(SERVER, "bob"));
        assertEquals("bob-password", reread.getPassword(SERVER, "bob"));
        assertEquals("server-token", reread.getToken(SERVER));
        // Existence is decided by server and user only; the different password does not matter.
        assertTrue(reread.credentialExists(new Credential(SERVER, "bob", null, "other")));
        assertFalse(reread.credentialExists(new Credential(SERVER, "alice", null, "other")));
    }

    @Test
    void matchesTheLongestSavedIdThatPrefixesTheUrl() throws Exception {
        CredentialsManager manager = CredentialsManagerFactory.getCredentialsManager(dir);
        manager.addCredential(new Credential("http://host:8180", null, "root", null));
        manager.addCredential(new Credential("http://host:8180/team/", null, "team", null));
        manager.addCredential(new Credential("http://legacy:8180/SQuORE_Server", null, "legacy", null));

        // Among the saved ids that prefix the URL, the longest wins; the URL ending in teamwork
        // does not start with the id ending in team/, so only the host-level id matches it.
        assertEquals("team", manager.getToken("http://host:8180/team/api"));
        assertEquals("root", manager.getToken("http://host:8180/teamwork"));
        // This id ends in a path that the URL lacks, yet it still matches a URL carrying only the
        // same host and port.
        assertEquals("legacy", manager.getToken("http://legacy:8180/"));
        assertNull(manager.getToken("http://other:8180/"));
        assertNull(manager.getPassword("http://host:8180/", "nobody"));
    }

    @Test
    void refusesDuplicateIdsInvalidFilesAndBlankSearches() throws Exception {
        // Two ids that differ only by a trailing slash count as duplicates; the error appears at
        // lookup, not at load.
        writeCredentials("<server><id>http://a/</id></server><server><id>http://a</id></server>");
        CredentialsManager duplicates = CredentialsManagerFactory.getCredentialsManager(dir);
        assertThrows(CredentialException.class, () -> duplicates.getToken("http://a/"));

        // A server entry without an id makes the file invalid, so the factory already fails while
        // loading it.
        writeCredentials("<server><name>http://a/</name></server>");
        assertThrows(CredentialException.class, () -> CredentialsManagerFactory.getCredentialsManager(dir));

        Files.delete(dir.resolve("credentials.xml"));
        // With no credentials file the manager opens empty, and blank or null arguments are still
        // refused.
        CredentialsManager empty = CredentialsManagerFactory.getCredentialsManager(dir);
        assertThrows(CredentialException.class, () -> empty.getToken(" "));
        assertThrows(CredentialException.class, () -> empty.getPassword(SERVER, null));
        assertThrows(CredentialException.class, () -> empty.writeCredentialsSecurity(""));
        assertThrows(LegacyCredentialException.class, () -> empty.migrateLegacyCredentials(null));
        assertThrows(CredentialException.class, () -> CredentialsManagerFactory.getCredentialsManager(""));
    }

    private void writeCredentials(String servers) throws IOException {
        Files.writeString(dir.resolve("credentials.xml"), "<credentials version=\"1.0\">" + servers + "</credentials>");
    }
}
