/*
 * Computes MD5 checksums of files or byte arrays and renders them as lowercase hexadecimal.
 */
package com.sylevia.squore.core.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digesters {
    public static String md5sum(final Path path) throws IOException {
        // Reads the whole file into memory before hashing.
        return md5sum(Files.readAllBytes(path));
    }

    public static String md5sum(final byte[] value) {
        final MessageDigest digest = getInstance("MD5");
        return hex(digest.digest(value));
    }

    public static String hex(final byte[] hash) {
        final StringBuilder buf = new StringBuilder(hash.length * 2);
        for (final byte b : hash) {
            // Each byte gives two hex digits, high nibble first. The masks undo sign extension, so
            // the byte -85 (0xAB) gives a, then b.
            buf.append(Character.forDigit((b >> 4) & 0x0f, 16));
            buf.append(Character.forDigit(b & 0x0f, 16));
        }
        return buf.toString();
    }

    private static MessageDigest getInstance(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers do not have to handle
            // it.
            throw new IllegalArgumentException(e);
        }
    }
}
