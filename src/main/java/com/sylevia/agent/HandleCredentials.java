/*
 * Turns the agent's command-line options into an argument array and passes it to
 * MakeCredentials.main, which then saves credentials, migrates legacy data or encrypts the master
 * key. handleCredentials reads the options, one of three builders assembles the option and value
 * strings, and callMakeCredentials appends the credentials directory as the last pair before the
 * call.
 */
package com.sylevia.agent;

import com.sylevia.squore.core.util.Strings;
import com.sylevia.squore.credentials.MakeCredentials;
import com.sylevia.squore.credentials.parameters.CredentialParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;

class HandleCredentials {

    /**
     * Checks arguments to decide whether or not to handle the storing/migrating/encrypting credentials option
     */
    static boolean shouldHandleCredentials(final CommandLine cli) {
        // True when any of the save, migrate or encrypt options is present.
        return cli.hasOption(AgentParameters.SAVE_CRED_ID_ARG_SHORT)
                || cli.hasOption(CredentialParameters.MIGRATE_LEGACY_DATA_SHORT)
                || cli.hasOption(CredentialParameters.ENCRYPT_MASTER_KEY_SHORT);
    }

    /**
     * Only one action runs, in priority order: save first, then migrate, then encrypt.
     */
    static void handleCredentials(final CommandLine cli, final String credentialsDir) {
        if (cli.hasOption(AgentParameters.SAVE_CRED_ID_ARG_SHORT)) {
            // The server URL is the first positional argument and not a named option.
            final String url = retrieveUrl(cli);
            final String login = InputParameters.retrieveOptionValue(cli, CredentialParameters.USERNAME_ARG_SHORT);
            final String token = InputParameters.retrieveOptionValue(cli, CredentialParameters.TOKEN_ARG_SHORT);
            final String password = InputParameters.retrieveOptionValue(cli, CredentialParameters.PASSWORD_ARG_SHORT);
            callCredentials(url, login, password, token, cli.hasOption(CredentialParameters.IGNORE_MASTER_KEY_ARG_SHORT),
                    cli.hasOption(CredentialParameters.OVERWRITE_CRED_ARG_SHORT), credentialsDir);
        } else if (cli.hasOption(CredentialParameters.MIGRATE_LEGACY_DATA_SHORT)) {
            migrate(credentialsDir);
        } else if (cli.hasOption(CredentialParameters.ENCRYPT_MASTER_KEY_SHORT)) {
            // The key value is optional, so a null value leaves the flag on its own.
            encrypt(InputParameters.retrieveOptionValue(cli, CredentialParameters.ENCRYPT_MASTER_KEY_SHORT),
                    cli.hasOption(CredentialParameters.OVERWRITE_CRED_ARG_SHORT), credentialsDir);
        }
    }

    private static String retrieveUrl(final CommandLine cli) {
        String url = null;
        final List<String> args = cli.getArgList();
        if ((args != null) && (args.size() > 0)) {
            url = args.get(0);
            // A blank first argument counts as no URL, so callCredentials then leaves out
            // "--server".
            url = Strings.nullOrBlank(url) ? null : url.trim();
        }
        return url;
    }

    /**
     * With a key "k" and overwrite set, the final array is "--encrypt-master-key", "k",
     * "--overwrite", "--credentials-dir", dir.
     */
    static void encrypt(final String masterKey, final boolean overwrite, final String credentialsDir) {
        final List<String> args = new ArrayList<>();
        args.add("--encrypt-master-key");
        if (masterKey != null) {
            args.add(masterKey); // actual value for the key
        }
        if (overwrite) {
            args.add("--overwrite"); // --overwrite is optional
        }
        callMakeCredentials(args, credentialsDir);
    }

    static void migrate(final String credentialsDir) {
        final List<String> args = new ArrayList<>();
        args.add("--migrate-legacy-data");
        callMakeCredentials(args, credentialsDir);
    }

    /**
     * Credential values are only forwarded and never checked here; deciding which ones must be
     * present is left to MakeCredentials.
     */
    static void callCredentials(final String url, final String username, final String password, final String token, final boolean ignoreMK,
            final boolean overwrite, final String credentialsDir) {
        final List<String> args = new ArrayList<>();

        // Properties with values
        addToList(args, "--server", url);
        addToList(args, "--username", username);
        addToList(args, "--password", password);
        addToList(args, "--token", token);

        // Flags
        if (ignoreMK) {
            args.add("--ignore-master-key");
        }
        if (overwrite) {
            args.add("--overwrite");
        }
        callMakeCredentials(args, credentialsDir);
    }

    /**
     * Adds the option and its value as a pair or leaves out both, so a null or empty value never
     * leaves an option without its value.
     */
    private static void addToList(final List<String> args, final String option, final String value) {
        if ((value != null) && !value.isEmpty()) {
            args.add(option);
            args.add(value);
        }
    }

    /**
     * Run last so that the directory pair always ends the array, e.g. migration gives
     * "--migrate-legacy-data", "--credentials-dir", dir.
     */
    private static void callMakeCredentials(final List<String> args, final String credentialsDir) {
        // Add the credentialsDir
        addToList(args, "--credentials-dir", credentialsDir);
        MakeCredentials.main(args.toArray(new String[] {}));
    }
}
