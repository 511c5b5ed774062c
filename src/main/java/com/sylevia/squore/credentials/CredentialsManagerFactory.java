package com.sylevia.squore.credentials;

import com.sylevia.squore.core.util.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A factory that creates a {@link CredentialsManager} objects.
 */
public final class CredentialsManagerFactory {

    private CredentialsManagerFactory() {
        // private constructor for static class
    }

    /**
     * Gets a credentials manager for the given base directory.
     *
     * @param baseDir The path to the base directory containing the credentials file
     * @return The created credentials manager
     * @throws CredentialException
     */
    public static CredentialsManager getCredentialsManager(String baseDir) throws CredentialException {
        // Null or blank text is rejected here, so callers get a CredentialException instead of a
        // path error.
        if (Strings.nullOrBlank(baseDir)) {
            throw new CredentialException("No credentials directory provided");
        }
        return getCredentialsManager(Paths.get(baseDir));
    }

    /**
     * Gets a credentials manager for the given base directory.
     *
     * @param baseDir The path to the base directory containing the credentials file
     * @return The created credentials manager
     * @throws CredentialException
     */
    public static CredentialsManager getCredentialsManager(Path baseDir) throws CredentialException {
        // Each call builds a new manager that reads both files at once. Later writes by another
        // instance are not seen until a manager is created again.
        return new CredentialsManagerImpl(baseDir);
    }

}
