package com.sylevia.agent.synchronisation;

import com.sylevia.agent.ApiUtils;
import com.sylevia.agent.InputParameters;
import com.sylevia.agent.Logger;
import com.sylevia.squore.core.io.FileUtils;
import com.sylevia.squore.core.io.Unzip;

import java.io.File;

/**
 * Downloads one part of the workspace as a zip and unzips it into its folder. The zip and its ETag
 * are kept in the agent's tmp directory, so a part the server did not change (304) is kept as it
 * is.
 */
abstract class PartSync {

    protected final AgentPart part;
    protected final InputParameters parameters;

    PartSync(AgentPart part, InputParameters parameters) {
        this.part = part;
        this.parameters = parameters;
    }

    /**
     * The folder of the part in the workspace.
     */
    File getTargetDir() {
        return new File(parameters.getOutputDir(), part.getName());
    }

    void synchronize() throws Exception {
        File target = getTargetDir();
        File zip = new ApiUtils(parameters).getZipFile(part, true);
        if (zip == null) {
            if (target.isDirectory()) {
                Logger.debug("%s is up to date", part.getName());
                return;
            }
            // unchanged on the server but missing here: the cached zip is the server's one
            zip = new File(parameters.getAgentTmpDir(), part.getName() + ".zip");
        }
        Logger.info("Installing %s", part.getName());
        if (target.exists()) {
            FileUtils.delete(target);
        }
        try (Unzip unzip = new Unzip(FileUtils.getFileInputStream(zip))) {
            unzip.uncompress(target.toPath());
        }
    }
}
