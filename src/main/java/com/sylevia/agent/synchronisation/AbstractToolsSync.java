package com.sylevia.agent.synchronisation;

import com.sylevia.agent.InputParameters;
import com.sylevia.agent.Logger;

import java.io.File;

/**
 * Synchronises a tool into "tools/&lt;name&gt;" in the workspace, unless the configuration file
 * given with -c names the tool's own path.
 */
public abstract class AbstractToolsSync extends PartSync {

    protected AbstractToolsSync(AgentPart part, InputParameters parameters) {
        super(part, parameters);
    }

    @Override
    File getTargetDir() {
        return new File(new File(parameters.getOutputDir(), "tools"), part.getName());
    }

    @Override
    void synchronize() throws Exception {
        if (parameters.getConfig() != null && parameters.getConfig().hasXmlPath(part)) {
            Logger.debug("%s is given by the configuration file", part.getName());
        } else {
            super.synchronize();
        }
    }
}
