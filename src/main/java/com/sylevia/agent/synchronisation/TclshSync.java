/*
 * Syncs the Tcl shell tool by running the shared tool-sync logic of AbstractToolsSync for the
 * TCLSH agent part.
 */
package com.sylevia.agent.synchronisation;

import com.sylevia.agent.InputParameters;

public class TclshSync extends AbstractToolsSync {

    protected TclshSync(InputParameters parameters) {
        super(AgentPart.TCLSH, parameters);
    }

    static void synchronize(InputParameters parameters) throws Exception {
        new TclshSync(parameters).synchronize();
    }
}
