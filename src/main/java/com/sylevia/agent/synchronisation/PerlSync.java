package com.sylevia.agent.synchronisation;

import com.sylevia.agent.InputParameters;

/**
 * Synchronises the perl tool part through the shared tools logic.
 */
public class PerlSync extends AbstractToolsSync {

    protected PerlSync(InputParameters parameters) {
        super(AgentPart.PERL, parameters);
    }

    static void synchronize(InputParameters parameters) throws Exception {
        new PerlSync(parameters).synchronize();
    }
}
