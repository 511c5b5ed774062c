/*
 * Subclass of CredentialException for failures reading or decoding legacy credential data, so
 * handlers of CredentialException also receive it.
 */
package com.sylevia.squore.credentials;

public class LegacyCredentialException extends CredentialException {

    private static final long serialVersionUID = 7877448341871380761L;
    
    public LegacyCredentialException(String message) {
        super(message);
    }

    public LegacyCredentialException(Throwable e) {
        super(e);
    }

    public LegacyCredentialException(String message, Throwable e) {
        super(message, e);
    }

}
