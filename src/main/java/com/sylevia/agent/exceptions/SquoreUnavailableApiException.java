package com.sylevia.agent.exceptions;

/**
 * Raised when the server answers that it is not available for now (HTTP 503).
 */
public class SquoreUnavailableApiException extends SquoreApiException {

    private static final long serialVersionUID = 1L;

    public SquoreUnavailableApiException() {
        super("The server is not available for now (HTTP 503), please try again later.");
    }
}
