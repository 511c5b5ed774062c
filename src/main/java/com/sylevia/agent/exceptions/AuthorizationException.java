package com.sylevia.agent.exceptions;

/**
 * Raised when the agent cannot get a token for the server.
 */
public class AuthorizationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}
