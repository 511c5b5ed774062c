/*
 * Stand-in for the Squore engine, which the server delivers among the libraries. It prints the
 * commands and settings it got and exits with the code that an "exit=N" command chooses (0
 * without one).
 */
package com.sylevia.stubs;

public final class EngineStub {

    private EngineStub() {
    }

    public static void main(String[] args) {
        int exitCode = 0;
        System.out.println("Engine commands: " + String.join(" ", args));
        for (String name : new String[] {"squore.home.dir", "squore.configuration", "squore.server.url"}) {
            System.out.println(name + "=" + System.getProperty(name));
        }
        System.out.println("SQUORE_TOKEN=" + System.getenv("SQUORE_TOKEN"));
        for (String arg : args) {
            if (arg.startsWith("exit=")) {
                exitCode = Integer.parseInt(arg.substring(5));
            }
        }
        System.exit(exitCode);
    }
}
