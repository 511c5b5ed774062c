package com.sylevia.agent.exceptions;

/**
 * Raised when the command line or the server it names cannot be used.
 */
public class SquoreCLIException extends Exception {

    private static final long serialVersionUID = 1L;

    public SquoreCLIException(String message) {
        super(message);
    }
}
