package com.sylevia.agent.synchronisation;

import java.util.Locale;

/**
 * The parts of the workspace that the agent downloads from the server. The name is also the
 * folder of the part in the workspace, and the tools' names give their config.xml path keys
 * ("perl.dir", "tclsh.dir").
 */
public enum AgentPart {
    LIBRARIES,
    CONFIGURATION,
    ADDONS,
    PERL,
    TCLSH;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The part's path under "api/agent/download/".
     */
    public String getApiPath() {
        return getName();
    }
}
