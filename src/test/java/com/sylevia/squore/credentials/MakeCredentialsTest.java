/*
 * Runs the MakeCredentials command line in the same JVM and checks both what it prints and what it
 * leaves in the credentials folder: registering a master key, saving, overwriting and migrating
 * credentials. run swaps System.out for a buffer and restores it in finally. An AfterEach also
 * restores user.home, because both are JVM-wide and would leak into later tests. Results are
 * checked by reopening the folder with CredentialsManagerFactory.
 */
package com.sylevia.squore.credentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.plexus.components.cipher.DefaultPlexusCipher;

class MakeCredentialsTest {

    @TempDir
    Path dir;

    private final String userHome = System.getProperty("user.home");
    private final PrintStream out = System.out;

    @AfterEach
    void restore() {
        System.setProperty("user.home", userHome);
        System.setOut(out);
    }

    /**
     * Returns everything main printed; the output is captured and decoded as UTF-8, so text keeps
     * its characters both ways.
     */
    private String run(String... args) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MakeCredentials.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void registersAMasterKeyThenSavesEncryptedCredentials() throws Exception {
        String credentialsDir = dir.resolve("creds").toString();
        // Help is printed even when other options come with it.
        assertTrue(run("--help", "-d", credentialsDir).contains("--encrypt-master-key <master key>"));

        assertEquals("Master key registered.", run("--encrypt-master-key", "key", "--credentials-dir", credentialsDir).trim());
        run("--server", "http://localhost:8180", "--username", "bob", "--password", "pw", "--token", "tk", "--credentials-dir", credentialsDir);
        // The overwrite replaces the password but keeps the token saved by the earlier run, since
        // this run gives no token.
        run("--server", "http://localhost:8180", "--username", "bob", "--password", "new", "--overwrite", "--credentials-dir", credentialsDir);

        CredentialsManager manager = CredentialsManagerFactory.getCredentialsManager(credentialsDir);
        assertEquals("new", manager.getPassword("http://localhost:8180/", "bob"));
        assertEquals("tk", manager.getToken("http://localhost:8180/", "bob"));
        // The new password is stored encrypted, so its literal text never appears in the file.
        assertFalse(Files.readString(manager.getCredentialsFile()).contains("new"));
    }

    @Test
    void savesAServerTokenWithoutLogin() throws Exception {
        String credentialsDir = dir.toString();
        // With no username, the token is saved for the server alone and read back by the
        // one-argument getToken.
        run("-s", "srv", "-t", "server-token", "-i", "-d", credentialsDir);
        assertEquals("server-token", CredentialsManagerFactory.getCredentialsManager(credentialsDir).getToken("srv"));
    }

    @Test
    void migratesTheLegacyFileWithoutReplacingStoredCredentials() throws Exception {
        String credentialsDir = dir.resolve("creds").toString();
        // The legacy file is read from the home folder, so user.home is pointed at the temporary
        // folder; restore puts it back afterwards.
        System.setProperty("user.home", dir.toString());
        run("--server", "http://old", "--username", "bob", "--password", "kept", "-i", "--credentials-dir", credentialsDir);

        DefaultPlexusCipher cipher = new DefaultPlexusCipher();
        String user = System.getProperty("user.name");
        HashMap<String, byte[]> legacy = new HashMap<>();
        // Legacy entries are a serialized HashMap whose keys join a server and a user with §, and
        // whose values are plexus-cipher output encrypted with the login name and stored as UTF-8
        // bytes.
        legacy.put("http://old§bob", cipher.encrypt("legacy", user).getBytes(StandardCharsets.UTF_8));
        legacy.put("http://new§alice", cipher.encrypt("alice-pw", user).getBytes(StandardCharsets.UTF_8));
        // A key whose server part ends in -token holds that user's token for the server named
        // before the suffix.
        legacy.put("squore-token§alice", cipher.encrypt("alice-token", user).getBytes(StandardCharsets.UTF_8));
        try (OutputStream file = Files.newOutputStream(dir.resolve(".squorerc"));
                ObjectOutputStream objects = new ObjectOutputStream(file)) {
            objects.writeObject(legacy);
        }

        assertEquals("Legacy credentials migrated.", run("--migrate-legacy-data", "--credentials-dir", credentialsDir).trim());

        CredentialsManager manager = CredentialsManagerFactory.getCredentialsManager(credentialsDir);
        // Migration keeps the password already stored for the same server and user instead of the
        // legacy one, and adds the entries that were missing.
        assertEquals("kept", manager.getPassword("http://old", "bob"));
        assertEquals("alice-pw", manager.getPassword("http://new", "alice"));
        assertEquals("alice-token", manager.getToken("squore", "alice"));

        run("--server", "squore", "--username", "alice", "--token", "changed", "--overwrite", "-i", "--credentials-dir", credentialsDir);
        // Migrating a second time does not overwrite the token changed since the first migration.
        run("--migrate-legacy-data", "--credentials-dir", credentialsDir);
        assertEquals("changed", CredentialsManagerFactory.getCredentialsManager(credentialsDir).getToken("squore", "alice"));
    }

    @Test
    void saysSoWhenThereIsNoLegacyFile() {
        System.setProperty("user.home", dir.toString());
        // Without a legacy file, it prints no success message and creates no credentials file.
        assertFalse(run("-m", "-d", dir.resolve("creds").toString()).contains("migrated"));
        assertFalse(Files.exists(dir.resolve("creds/credentials.xml")));
    }
}
