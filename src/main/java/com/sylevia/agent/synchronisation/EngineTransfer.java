package com.sylevia.agent.synchronisation;

import com.sylevia.agent.InputParameters;
import com.sylevia.agent.Logger;
import com.sylevia.squore.configuration.ConfigurationProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the engine from the synchronised libraries, in its own JVM, with the engine commands.
 */
final class EngineTransfer {

    // The engine jar among the libraries; its manifest names its main class.
    static final String ENGINE_JAR = "squore-engine.jar";

    // The system property that gives the engine the server URL.
    static final String SERVER_URL_PROPERTY = "squore.server.url";

    // The environment variable that gives the engine the token, kept out of the command line.
    static final String TOKEN_VARIABLE = "SQUORE_TOKEN";

    private EngineTransfer() {
    }

    /**
     * Returns the exit code of the engine.
     */
    static int call(InputParameters parameters) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Synchronisation.javaCommand());
        command.add("-D" + ConfigurationProperties.SYSTEM_SQUORE_HOME + "=" + parameters.getOutputDir().getAbsolutePath());
        if (parameters.getConfigFile() != null) {
            command.add("-D" + ConfigurationProperties.SYSTEM_SQUORE_CONFIG + "=" + parameters.getConfigFile().getAbsolutePath());
        }
        command.add("-D" + SERVER_URL_PROPERTY + "=" + parameters.getUrl());
        command.add("-jar");
        command.add(new File(LibrarySync.getDirectory(parameters), ENGINE_JAR).getAbsolutePath());
        command.addAll(parameters.getEngineCommands());
        Logger.debug(String.join(" ", command));

        ProcessBuilder engine = new ProcessBuilder(command).inheritIO();
        engine.environment().put(TOKEN_VARIABLE, parameters.getToken());
        return engine.start().waitFor();
    }
}
