package com.sylevia.squore.core.util;

import com.sylevia.squore.core.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builder used to create a MD5 from elements and properties.
 */
public class Md5Builder {

    /**
     * The digest computed.
     */
    private MessageDigest md;

    /**
     * The optional writer used to copy all the input.
     * If {@code null}, no copy is done.
     */
    private Writer writer;

    /**
     * Instantiates a new {@code Md5Builder}.
     *
     * @throws IllegalStateException if the MD5 algorithm is not available.
     */
    public Md5Builder() {
        // Every Java platform must provide MD5, so this branch is not expected to run.
        try {
            this.md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gets the {@link MessageDigest} used to perform the computing.
     *
     * @return the {@link MessageDigest}.
     */
    public MessageDigest getMessageDigest() {
        return this.md;
    }

    /**
     * Gets the MD5 of all the {@code append} calls.
     * <p>
     * If a {@code writer} has been defined, its a write the MD5 at the end and a close.
     * <p>
     * After this call you should not do another {@code append} because the MD5 id not anymore correct.
     *
     * @return a view of what is appended by this builder.
     */
    public String digest() {
        // MessageDigest.digest() resets the digest, so any later append starts a new hash.
        byte[] hash = md.digest();
        String digest = hex(hash);
        if (this.writer != null) {
            try {
                try {
                    // The CRLF separates the digest from the last appended input in the copy.
                    this.writer.write("\r\n" + digest);
                } finally {
                    this.writer.close();
                }
            } catch (IOException e) {
                // I/O failures are rethrown unchecked so that digest() keeps a plain signature.
                throw new IllegalArgumentException("Impossible to write MD5 input. "
                        + "Catching because this code must be used only for debugging. " + e.getMessage(), e);
            }
        }
        return digest;
    }

    /**
     * Sets the {@code writer}.
     * If defined, it will be used to copy all {@code append}.
     *
     * @param writer the new {@code writer}.
     */
    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * Sets the output file in which all {@code append} will be copied.
     *
     * @param outputFile the output file.
     * @throws IOException if an I/O exception occur.
     */
    public void setOutputFile(File outputFile) throws IOException {
        FileUtils.mkdirs(outputFile.getParentFile());
        this.setWriter(new FileWriter(outputFile));
    }

    /**
     * Appends a {@code String} to the MD5.
     * The string can be {@code null}.
     * <p>
     * If a {@code writer} has been defined, the string is also written to it.
     *
     * @param input element to append. Need not be {@code null}.
     * @return this {@code Md5Builder}.
     */
    public Md5Builder append(String input) {
        // A null input is hashed as the text "null". getBytes uses the platform default charset,
        // so non-ASCII text may hash differently between platforms.
        md.update(String.valueOf(input).getBytes());
        if (this.writer != null) {
            try {
                this.writer.write(String.valueOf(input));
            } catch (IOException e) {
                throw new IllegalArgumentException("Impossible to write input: " + input + ". "
                        + "Catching because this code must be used only for debugging. " + e.getMessage(), e);
            }
        }
        return this;
    }

    /**
     * Appends a {@code char} to the MD5.
     *
     * @param input element to append.
     * @return this {@code Md5Builder}.
     */
    public Md5Builder append(char input) {
        // Values are hashed as their text with no separator. For example, append(1).append(2)
        // gives the same MD5 as append("12").
        return this.append(String.valueOf(input));
    }

    /**
     * Appends an {@code int} to the MD5.
     *
     * @param input element to append.
     * @return this {@code Md5Builder}.
     */
    public Md5Builder append(int input) {
        return this.append(String.valueOf(input));
    }

    /**
     * Appends a {@code double} to the MD5.
     *
     * @param input element to append.
     * @return this {@code Md5Builder}.
     */
    public Md5Builder append(double input) {
        return this.append(String.valueOf(input));
    }

    /**
     * Appends a {@code boolean} to the MD5.
     *
     * @param input element to append.
     * @return this {@code Md5Builder}.
     */
    public Md5Builder append(boolean input) {
        return this.append(String.valueOf(input));
    }

    /**
     * Appends the content of a {@code File} to the MD5.
     *
     * @param input element to append. Need not be {@code null}.
     * @return this {@code Md5Builder}.
     */
    public Md5Builder append(File input) throws IOException {
        // The stream opened here is closed by append(InputStream).
        return this.append(new FileInputStream(input));
    }

    /**
     * Appends the content of an {@link InputStream} to the MD5.
     *
     * @param inputStream element to append. Need not be {@code null}.
     * @return this {@code Md5Builder}.
     */
    public Md5Builder append(InputStream inputStream) throws IOException {
        // DigestInputStream feeds md on every read, so draining the stream hashes its content.
        // File content is not copied to the writer. The caller's stream is closed.
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        DigestInputStream dis = new DigestInputStream(bis, md);
        try {
            //noinspection StatementWithEmptyBody
            while (dis.read() != -1) {
            }
        } finally {
            dis.close();
        }
        return this;
    }

    /**
     * Turns array of bytes into a {@code String} representing each byte as two hex digits.
     *
     * @param hash bytes to convert into hex characters.
     * @return the string of the array.
     */
    public static String hex(byte[] hash) {
        // 32 characters fit a 16-byte MD5. Adding 0x100 forces three hex digits, and substring(1)
        // keeps the last two. For example, 0x0a gives "10a" and then "0a", and byte -1 masks to
        // 255, which gives "1ff" and then "ff".
        StringBuffer sb = new StringBuffer(32);
        for (byte b : hash) {
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Does a simple MD5 digest of a string.
     *
     * @param input The String to MD5.
     * @return the digest.
     */
    public static String simpleDigest(String input) {
        Md5Builder builder = new Md5Builder();
        builder.append(input);
        return builder.digest();
    }

    /**
     * Does a simple MD5 digest of a file.
     *
     * @param input The File to MD5.
     * @return the digest.
     */
    public static String simpleDigest(File input) throws IOException {
        Md5Builder builder = new Md5Builder();
        builder.append(input);
        return builder.digest();
    }

}
