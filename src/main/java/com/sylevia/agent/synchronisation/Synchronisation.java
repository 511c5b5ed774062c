/*
 * Runs one agent synchronisation pass and returns the exit code of the engine command, or 0 when
 * no engine command runs. Outside post-update mode it first syncs the agent itself, and only an
 * up-to-date agent goes on to sync libraries, then optionally configuration and the Perl and Tcl
 * tools, then hands engine commands to EngineTransfer. In post-update mode the agent sync is
 * skipped and a replacer jar is downloaded instead. At the end that jar is launched in a separate
 * Java process to swap the running agent jar for the new one in the output directory.
 */
package com.sylevia.agent.synchronisation;

import com.sylevia.agent.AgentUtils;
import com.sylevia.agent.ApiUtils;
import com.sylevia.agent.InputParameters;
import com.sylevia.agent.Logger;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public final class Synchronisation {

    private final InputParameters parameters;
    private final ApiUtils apiUtils;

    public static int start(InputParameters parameters) throws Exception {
        Synchronisation synchronisation = new Synchronisation(parameters);
        return synchronisation.startSync();
    }

    private Synchronisation(InputParameters parameters) {
        this.parameters = parameters;
        this.apiUtils = new ApiUtils(parameters);
    }

    private int startSync() throws Exception {
        // Starts as true so that in post-update mode, where the agent sync is skipped, the
        // library, tool and engine steps still run.
        boolean agentIsUpToDate = true;
        int exitCode = 0;
        LocalDateTime start = LocalDateTime.now();

        if (!parameters.isPostUpdate()) {
            Logger.info("Synchronizing with %s", parameters.getUrl());
            SyncStatus status = AgentSync.synchronize(parameters);
            agentIsUpToDate = status == SyncStatus.SYNC;
        }

        // the replacer jar will replace the agent jar at the end of execution
        File replacer = null;
        if (parameters.isPostUpdate()) {
            replacer = apiUtils.downloadJar("/replacer", "squore-replacer", true);
            Logger.debug("%s downloaded", replacer.getName());
        }

        if (agentIsUpToDate) {
            LibrarySync.synchronize(parameters);
            // Configuration and tools are re-synced only when configuration sync is enabled and
            // either a refresh is forced or there are engine commands to run.
            if (parameters.syncConfiguration() && (parameters.isForceToRefresh() || parameters.hasEngineCommands())) {
                ConfigSync.synchronize(parameters);
                Logger.info("Synchronizing tools");
                PerlSync.synchronize(parameters);
                TclshSync.synchronize(parameters);
            }
            Logger.info("End of synchronization (%s seconds)", ChronoUnit.SECONDS.between(start, LocalDateTime.now()));
            if (parameters.hasEngineCommands()) {
                exitCode = EngineTransfer.call(parameters);
            }
        }
        if (parameters.isPostUpdate()) {
            if (replacer == null) {
                Logger.debug("Could not update %s (missing replacer tool)", AgentUtils.getAgentFileName());
            } else {
                // The new agent is looked up in the output directory under the agent file name
                // prefixed with "new-", so an agent file x.jar gives new-x.jar.
                File newAgent = new File(parameters.getOutputDir(), "new-" + AgentUtils.getAgentFileName());
                replaceJar(parameters.getCurrentJarFile(), newAgent, replacer);
                Logger.debug("Removing temporary files");
            }
        }
        return exitCode;
    }

    /**
     * The java command of the runtime that runs this process.
     */
    static String javaCommand() {
        // Builds the path from the java.home of the running JVM so the replacer runs on the same
        // runtime, e.g. java.home /opt/jdk gives /opt/jdk/bin/java on Unix.
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    private void replaceJar(File currentFile, File newFile, File replacer) throws IOException {
        Logger.debug("Replacing %s by the new one", AgentUtils.getAgentFileName());

        List<String> commandToSend = new ArrayList<>();
        commandToSend.add(javaCommand());
        commandToSend.add("-cp");
        commandToSend.add(replacer.getAbsolutePath());
        // The replacer main class receives the current jar path first and the new jar path second.
        commandToSend.add("com.sylevia.agent.replacer.Main");
        commandToSend.add(currentFile.getAbsolutePath());
        commandToSend.add(newFile.getAbsolutePath());
        String[] cmdArray = commandToSend.toArray(new String[] {});
        Logger.debug(String.join(" ", cmdArray));
        // The child process runs in the output directory with the inherited environment, since a
        // null environment array means inheritance, and it is not waited on.
        Runtime.getRuntime().exec(cmdArray, null, parameters.getOutputDir());
    }
}
