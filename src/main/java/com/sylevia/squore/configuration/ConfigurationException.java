package com.sylevia.squore.configuration;

/**
 * Raised when the Squore configuration cannot be found, parsed or validated.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
