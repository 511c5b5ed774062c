/*
 * Stand-in for the replacer, which the server delivers to an agent that updates itself. It waits
 * for the agent that started it to end, then moves the new agent jar over the old one.
 */
package com.sylevia.agent.replacer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * java -cp squore-replacer.jar com.sylevia.agent.replacer.Main CURRENT_JAR NEW_JAR
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ProcessHandle.current().parent().ifPresent(agent -> agent.onExit().join());
        Files.move(Paths.get(args[1]), Paths.get(args[0]), StandardCopyOption.REPLACE_EXISTING);
    }
}
