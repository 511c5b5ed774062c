/*
 * Cipher-layer failure, whether a wrapped Plexus error or a blank pass phrase, reported as a
 * CredentialException.
 */
package com.sylevia.squore.credentials.cipher;

import com.sylevia.squore.credentials.CredentialException;

public class CredentialCipherException extends CredentialException {
	private static final long serialVersionUID = 6958757418630943963L;

	public CredentialCipherException(String message) {
		super(message);
	}

	public CredentialCipherException(Throwable e) {
		super(e);
	}
}
