/*
 * Synchronises two workspace parts, configuration then addons, each through the inherited PartSync
 * download-and-unzip into its own folder.
 */
package com.sylevia.agent.synchronisation;

import com.sylevia.agent.InputParameters;

/**
 * Synchronises the "configuration" and "addons" folders of the workspace.
 */
final class ConfigSync extends PartSync {

    private ConfigSync(AgentPart part, InputParameters parameters) {
        super(part, parameters);
    }

    /**
     * A failure on the configuration part throws before the addons part is tried.
     */
    static void synchronize(InputParameters parameters) throws Exception {
        new ConfigSync(AgentPart.CONFIGURATION, parameters).synchronize();
        new ConfigSync(AgentPart.ADDONS, parameters).synchronize();
    }
}
