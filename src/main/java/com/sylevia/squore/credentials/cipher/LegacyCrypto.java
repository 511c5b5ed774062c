package com.sylevia.squore.credentials.cipher;

import com.sylevia.squore.credentials.LegacyCredentialException;

import java.nio.charset.StandardCharsets;

import org.sonatype.plexus.components.cipher.DefaultPlexusCipher;
import org.sonatype.plexus.components.cipher.PlexusCipherException;

/**
 * Decrypts the passwords and tokens of the legacy ".squorerc" file. Each value is the UTF-8 text
 * of a plexus cipher string (without its braces), keyed by the {@code user.name} pass phrase, as
 * {@link CredentialsCipher} keys the master key.
 */
public final class LegacyCrypto {

	private LegacyCrypto() {
	}

	public static String decrypt(byte[] encrypted) throws LegacyCredentialException {
		try {
			return new DefaultPlexusCipher().decrypt(new String(encrypted, StandardCharsets.UTF_8), System.getProperty("user.name"));
		} catch (PlexusCipherException e) {
			throw new LegacyCredentialException("Could not decrypt a legacy credential", e);
		}
	}
}
