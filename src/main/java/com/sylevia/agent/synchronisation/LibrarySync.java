package com.sylevia.agent.synchronisation;

import com.sylevia.agent.InputParameters;

import java.io.File;

/**
 * Synchronises the libraries, the engine among them, into the "libraries" folder of the workspace.
 */
final class LibrarySync extends PartSync {

    private LibrarySync(InputParameters parameters) {
        super(AgentPart.LIBRARIES, parameters);
    }

    static void synchronize(InputParameters parameters) throws Exception {
        new LibrarySync(parameters).synchronize();
    }

    static File getDirectory(InputParameters parameters) {
        return new LibrarySync(parameters).getTargetDir();
    }
}
