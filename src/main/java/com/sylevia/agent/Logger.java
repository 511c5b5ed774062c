package com.sylevia.agent;

/**
 * Prints the agent's messages on the standard output; debug messages only with the debug option.
 */
public final class Logger {

    // Set by the debug option (-x).
    public static boolean ACTIVATE_DEBUG = false;

    private Logger() {
    }

    public static void info(String format, Object... args) {
        System.out.println(format(format, args));
    }

    public static void debug(String format, Object... args) {
        if (ACTIVATE_DEBUG) {
            System.out.println("[DEBUG] " + format(format, args));
        }
    }

    /**
     * A message without arguments is printed as it is, so a '%' in a path does not break it.
     */
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
