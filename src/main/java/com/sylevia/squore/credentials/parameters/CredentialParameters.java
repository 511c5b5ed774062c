/*
 * Defines the command-line options of the credentials tool with Apache Commons CLI, parses the
 * arguments once in the constructor and answers queries on the parsed result. The static builders
 * getAuthenticationOptions and getSharedCredentialOptions supply option groups, and getOptions
 * merges them with the server option. The same merged set drives both parsing and the help text,
 * so an option added to a group is accepted and listed with no further change. Each instance holds
 * the parsed CommandLine, and the query methods only read it.
 */
package com.sylevia.squore.credentials.parameters;

import com.sylevia.squore.core.util.Strings;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Each option has a long name, a one-letter short name and a help description; either name may be
 * passed to the query methods, because Commons CLI resolves both.
 */
public class CredentialParameters {

    public static final String SERVER_ID_ARG       = "server";
    public static final String SERVER_ID_ARG_SHORT = "s";
    public static final String SERVER_ID_ARG_DESC  = "To specify the server identifier or URL.";

    public static final String USERNAME_ARG       = "username";
    public static final String USERNAME_ARG_SHORT = "u";
    public static final String USERNAME_ARG_DESC  = "To specify the username. Not required if the token is set.";

    public static final String TOKEN_ARG       = "token";
    public static final String TOKEN_ARG_SHORT = "t";
    public static final String TOKEN_ARG_DESC  = "To specify the user token. Not required if a password is set.";

    public static final String PASSWORD_ARG       = "password";
    /**
     * Short names are case-sensitive in Commons CLI, so -P selects the password and -p is not
     * defined.
     */
    public static final String PASSWORD_ARG_SHORT = "P";
    public static final String PASSWORD_ARG_DESC  = "To specify the user password. Not required if a token is set.";

    public static final String OVERWRITE_CRED_ARG       = "overwrite";
    public static final String OVERWRITE_CRED_ARG_SHORT = "o";
    public static final String OVERWRITE_CRED_ARG_DESC  = "Ignore credential or master key overwrite check.";

    public static final String IGNORE_MASTER_KEY_ARG       = "ignore-master-key";
    public static final String IGNORE_MASTER_KEY_ARG_SHORT = "i";
    public static final String IGNORE_MASTER_KEY_ARG_DESC  = "Ignore whether the master key have been set or not.";

    public static final String ENCRYPT_MASTER_KEY       = "encrypt-master-key";
    public static final String ENCRYPT_MASTER_KEY_SHORT = "e";
    public static final String ENCRYPT_MASTER_KEY_DESC  = "Define Master Key for credentials encryption.";

    public static final String MIGRATE_LEGACY_DATA       = "migrate-legacy-data";
    public static final String MIGRATE_LEGACY_DATA_SHORT = "m";
    public static final String MIGRATE_LEGACY_DATA_DESC  = "Migrate legacy (.squorerc file) credentials.";

    public static final String CREDENTIALS_DIR = "credentials-dir";
    public static final String CREDENTIALS_DIR_SHORT = "d";
    public static final String CREDENTIALS_DIR_DESC = "To specify the directory that contains the credentials files";

    public static final String HELP_ARG       = "help";
    public static final String HELP_ARG_SHORT = "h";
    public static final String HELP_ARG_DESC  = "To display command help information.";

    /**
     * Set once by the constructor; every query method reads this parsed result.
     */
    private CommandLine commandLine;

    /**
     * Parsing is eager. An unknown option, or a required argument left out (such as -s with
     * nothing after it), makes DefaultParser throw ParseException, and no instance is created.
     */
    public CredentialParameters(final String[] args) throws ParseException {
        final Options options = getOptions();
        final CommandLineParser parser = new DefaultParser();
        commandLine = parser.parse(options, args);
    }

    public boolean hasOption(final String parameterName) {
        return commandLine.hasOption(parameterName);
    }

    /**
     * Returns null when the option was not given; otherwise the option's first value goes through
     * Strings.nullIfBlank. For an option whose argument is optional, such as --encrypt-master-key
     * given alone, hasOption is true but the value is null, so callers must test the two
     * separately.
     */
    public String getParameterValue(final String parameterName) {
        final String value = commandLine.hasOption(parameterName) ? commandLine.getOptionValue(parameterName) : null;
        return Strings.nullIfBlank(value);
    }

    public boolean isHelpCommand() {
        return commandLine.hasOption(HELP_ARG);
    }

    /**
     * True even when no key value follows the flag, because its argument is optional; the key
     * itself comes from getParameterValue.
     */
    public boolean isMasterKeyCommand() {
        return commandLine.hasOption(ENCRYPT_MASTER_KEY);
    }

    public boolean isMigrationCommand() {
        return commandLine.hasOption(MIGRATE_LEGACY_DATA);
    }

    /**
     * A new set is built on each call, so callers may change the returned Options without
     * affecting other callers.
     */
    public static Options getOptions() {
        final Options options = new Options();
        addAll(options, getAuthenticationOptions());
        addAll(options, getSharedCredentialOptions());
        options.addOption(SERVER_ID_ARG_SHORT, SERVER_ID_ARG, true, SERVER_ID_ARG_DESC);
        return options;
    }

    /**
     * Overwrite, ignore-master-key, migrate-legacy-data and help are plain flags that take no
     * value; the last two options may carry one.
     */
    public static Option[] getSharedCredentialOptions() {
        final Option encryptMasterKeyOption = new Option(
            ENCRYPT_MASTER_KEY_SHORT,
            ENCRYPT_MASTER_KEY,
            true,
            ENCRYPT_MASTER_KEY_DESC);
        // With an optional argument, -e may be given alone or followed by the key, so a missing
        // key value never causes a parse error.
        encryptMasterKeyOption.setOptionalArg(true);

        final Option credentialsDirOption = new Option(
            CREDENTIALS_DIR_SHORT,
            CREDENTIALS_DIR,
            true,
            CREDENTIALS_DIR_DESC);
        // Likewise -d may appear without a directory, in which case getParameterValue returns
        // null.
        credentialsDirOption.setOptionalArg(true);

        return new Option[] {
            new Option(OVERWRITE_CRED_ARG_SHORT, OVERWRITE_CRED_ARG, false, OVERWRITE_CRED_ARG_DESC),
            new Option(IGNORE_MASTER_KEY_ARG_SHORT, IGNORE_MASTER_KEY_ARG, false, IGNORE_MASTER_KEY_ARG_DESC),
            new Option(MIGRATE_LEGACY_DATA_SHORT, MIGRATE_LEGACY_DATA, false, MIGRATE_LEGACY_DATA_DESC),
            new Option(HELP_ARG_SHORT, HELP_ARG, false, HELP_ARG_DESC),
            encryptMasterKeyOption,
            credentialsDirOption
        };
    }

    /**
     * Token, username and password each require a value, so -t with no following argument is a
     * parse error.
     */
    public static Option[] getAuthenticationOptions() {
        return new Option[] {
            new Option(TOKEN_ARG_SHORT, TOKEN_ARG, true, TOKEN_ARG_DESC),
            new Option(USERNAME_ARG_SHORT, USERNAME_ARG, true, USERNAME_ARG_DESC),
            new Option(PASSWORD_ARG_SHORT, PASSWORD_ARG, true, PASSWORD_ARG_DESC)
        };
    }

    /**
     * Prints to standard output with a 500-column width, so lines are in practice never wrapped.
     * The OPTIONS table is generated from getOptions(), and the COMMANDS text reuses the name
     * constants, but a new command has to be added to that text by hand.
     */
    public void displayHelpMenu() {
        final HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(500, "java -jar <CREDENTIALS JAR> [OPTIONS]",
                            "==========================================================================\n" +
                                "Save your credentials for squore servers and source code repositories.\n" +
                                "==========================================================================\n" +
                                "COMMANDS\n\n" +
                                "> Define Master Key for credentials encryption\n" +
                                "     --" + ENCRYPT_MASTER_KEY + " <master key>\n\n" +
                                "> Migrate legacy (.squorerc file) credentials\n" +
                                "     --" + MIGRATE_LEGACY_DATA + "\n\n" +
                                "> Add credentials\n" +
                                "     --" + SERVER_ID_ARG + " <server id> " +
                                "--" + USERNAME_ARG + " <user login> " +
                                "--" + TOKEN_ARG + " <user token> " +
                                "--" + PASSWORD_ARG + " <user password>\n\n" +
                                "OPTIONS", getOptions(), "");
    }

    /**
     * Adds each option to the given instance and returns that same instance, so calls can be
     * chained; an empty array leaves it unchanged.
     */
    public static Options addAll(final Options options, final Option[] optionsToAdd) {
        for (Option option : optionsToAdd) {
            options.addOption(option);
        }
        return options;
    }
}
