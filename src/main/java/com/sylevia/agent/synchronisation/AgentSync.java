package com.sylevia.agent.synchronisation;

import com.sylevia.agent.AgentParameters;
import com.sylevia.agent.AgentUtils;
import com.sylevia.agent.ApiUtils;
import com.sylevia.agent.InputParameters;
import com.sylevia.agent.Logger;
import com.sylevia.agent.exceptions.SquoreCLIException;
import com.sylevia.squore.core.io.Digesters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the running agent against the one the server holds. An outdated agent downloads the new
 * one as "new-&lt;agent file name&gt;" and runs itself again in post-update mode, which ends with
 * the replacer putting the new jar in place.
 */
final class AgentSync {

    private AgentSync() {
    }

    static SyncStatus synchronize(InputParameters parameters) throws Exception {
        ApiUtils apiUtils = new ApiUtils(parameters);
        String md5 = Digesters.md5sum(parameters.getCurrentJarFile().toPath());
        DtoError answer;
        try {
            answer = apiUtils.checkAgentMd5(md5);
        } catch (IOException e) {
            // tells an unreachable server apart from other failures
            apiUtils.checkServer();
            throw e;
        }
        if (answer.getCode() == 200) {
            return SyncStatus.SYNC;
        }
        if (answer.getCode() != 406) {
            throw new SquoreCLIException(answer.getMessage());
        }
        Logger.info(answer.getMessage());
        apiUtils.downloadJar("", "new-" + AgentUtils.getAgentFileName(false), false);

        List<String> command = new ArrayList<>();
        command.add(Synchronisation.javaCommand());
        command.add("-jar");
        command.add(parameters.getCurrentJarFile().getAbsolutePath());
        // before the arguments, so that it is not taken for an engine command after "--"
        command.add(AgentParameters.dash2(AgentParameters.POST_UPDATE));
        command.addAll(Arrays.asList(parameters.getArguments()));
        Logger.debug(String.join(" ", command));
        new ProcessBuilder(command).inheritIO().start().waitFor();
        return SyncStatus.OUTDATED;
    }
}
