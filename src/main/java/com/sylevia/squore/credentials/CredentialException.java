/*
 * Checked exception raised by credential lookup, storage and migration, carrying a message, a
 * cause, or both.
 */
package com.sylevia.squore.credentials;

public class CredentialException extends Exception {

    private static final long serialVersionUID = 6958757418630943963L;

    public CredentialException(String message) {
        super(message);
    }

    public CredentialException(Throwable e) {
        super(e);
    }

    public CredentialException(String message, Throwable e) {
        super(message, e);
    }

}
