package com.sylevia.agent.exceptions;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Raised when the server answers a request of the agent with an error.
 */
public class SquoreApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public SquoreApiException(String message) {
        super(message);
    }

    /**
     * For example "HTTP 401 Unauthorized on http://localhost:8180/api/agent/md5".
     */
    public SquoreApiException(HttpURLConnection connection) throws IOException {
        this("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage() + " on " + connection.getURL());
    }

    /**
     * For example "Check your user/password or token (HTTP 401)".
     */
    public SquoreApiException(HttpURLConnection connection, String message) throws IOException {
        this(message + " (HTTP " + connection.getResponseCode() + ")");
    }
}
