package com.sylevia.agent;

import com.sylevia.agent.synchronisation.Synchronisation;
import com.sylevia.squore.credentials.parameters.CredentialParameters;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Starts the agent: java -jar squore-agent.jar SERVER_URL [options] [-- engine commands].
 * <p>
 * It saves credentials through the credentials tool, or synchronises its workspace with the
 * server and runs the engine commands, and exits with the engine's exit code.
 * </p>
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        final Options options = getOptions();
        int exitCode = 0;
        try {
            final CommandLine cli = new DefaultParser().parse(options, args);
            Logger.ACTIVATE_DEBUG = cli.hasOption(AgentParameters.DEBUG_ID_ARG_SHORT);
            if (cli.hasOption(CredentialParameters.HELP_ARG_SHORT)) {
                new HelpFormatter().printHelp(200, "java -jar " + AgentUtils.getAgentFileName()
                        + " SERVER_URL [OPTIONS] [-- ENGINE COMMANDS]", "", options, "");
            } else if (HandleCredentials.shouldHandleCredentials(cli)) {
                HandleCredentials.handleCredentials(cli, InputParameters.retrieveCredentialsDir(cli));
            } else {
                exitCode = Synchronisation.start(new InputParameters(cli, args));
            }
        } catch (Exception e) {
            if (Logger.ACTIVATE_DEBUG) {
                e.printStackTrace();
            }
            System.err.println("ERROR: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
            exitCode = 1;
        }
        System.exit(exitCode);
    }

    /**
     * The agent's own options, the authentication options and the options shared with the
     * credentials tool. The server is the first positional argument, not --server.
     */
    static Options getOptions() {
        final Options options = new Options();
        options.addOption(AgentParameters.SAVE_CRED_ID_ARG_SHORT, AgentParameters.SAVE_CRED_ID_ARG, false, AgentParameters.SAVE_CRED_ID_ARG_DESC);
        options.addOption(AgentParameters.WORKSPACE_ARG_SHORT, AgentParameters.WORKSPACE_ARG, true, AgentParameters.WORKSPACE_ARG_DESC);
        options.addOption(AgentParameters.CONFIG_ID_ARG_SHORT, AgentParameters.CONFIG_ID_ARG, true, AgentParameters.CONFIG_ID_ARG_DESC);
        options.addOption(AgentParameters.FORCE_ID_ARG_SHORT, AgentParameters.FORCE_ID_ARG, false, AgentParameters.FORCE_ID_ARG_DESC);
        options.addOption(AgentParameters.DEBUG_ID_ARG_SHORT, AgentParameters.DEBUG_ID_ARG, false, AgentParameters.DEBUG_ID_ARG_DESC);
        options.addOption(Option.builder().longOpt(AgentParameters.POST_UPDATE).build());
        CredentialParameters.addAll(options, CredentialParameters.getAuthenticationOptions());
        return CredentialParameters.addAll(options, CredentialParameters.getSharedCredentialOptions());
    }
}
