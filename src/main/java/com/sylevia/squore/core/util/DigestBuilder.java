/*
 * Feeds strings, primitives, files and streams into one MessageDigest and renders the hash as
 * lowercase hex. A writer, set before appending, receives a copy of each string input. On digest
 * it also receives CRLF plus the hex result and is then closed. The static md5 and digest helpers
 * build a one-off builder for a single string or file.
 */
package com.sylevia.squore.core.util;

import com.sylevia.squore.core.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestBuilder {

  private MessageDigest md;
  private Writer writer;
  private final DigestAlgo algo;

  public DigestBuilder() {
    this(DigestAlgo.MD5);
  }

  public DigestBuilder(DigestAlgo algo) {
    try {
      // An unknown algorithm name becomes an IllegalStateException, so callers need not handle the
      // checked exception.
      md = MessageDigest.getInstance(algo.name);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    this.algo = algo;
  }

  public MessageDigest getMessageDigest() {
    return md;
  }

  public String digest() {
    // MessageDigest.digest also resets the digest, so later appends start a new hash.
    final byte[] hash = md.digest();
    String digest = hex(hash);

    if(writer != null) {
      try {
        try{
          writer.write("\r\n" + digest);
        }
        finally{
          // Closed even when the write fails.
          writer.close();
        }
      }
      catch (IOException e) {
        throw new IllegalArgumentException("Impossible to write "+algo+" input. Catching because this code must be used only for debugging. "+e.getMessage(), e);
      }
    }

    return digest;
  }

  public void setWriter(Writer writer) {
    this.writer = writer;
  }

  public void setOutputFile(File outputFile) throws IOException {
    // Creates missing parent directories before opening the file that receives the echoed input.
    FileUtils.mkdirs(outputFile.getParentFile());
    final Writer outputFileWriter = FileUtils.getFileWriter(outputFile);
    setWriter(outputFileWriter);
  }

  public DigestBuilder append(String input) {
    // The bytes use the platform default charset, and a null input is hashed as the text "null".
    md.update(String.valueOf(input).getBytes());
    if(writer != null) {
      try {
        writer.write(input);
      }
      catch (IOException e) {
        throw new IllegalArgumentException("Impossible to write input: " + input+". Catching because this code must be used only for debugging. "+e.getMessage(), e);
      }
    }
    return this;
  }

  public DigestBuilder append( char input ) {
    return append(String.valueOf(input));
  }

  public DigestBuilder append( int input ) {
    return append(String.valueOf(input));
  }

  public DigestBuilder append( double input ) {
    return append(String.valueOf(input));
  }

  public DigestBuilder append( boolean input ) {
    return append(String.valueOf(input));
  }

  public DigestBuilder append(File input) throws IOException {
    try ( InputStream is = FileUtils.getFileInputStream(input)) {
      // File bytes go only into the digest; the writer never sees them.
      return append(is);
    }
  }

  /**
   * DigestInputStream updates md with each byte as it is read, so draining the stream to -1 hashes
   * all of it; closing the wrappers also closes the caller's stream.
   */
  public DigestBuilder append(InputStream inputStream) throws IOException {
    try (
      BufferedInputStream bis = new BufferedInputStream(inputStream);
      DigestInputStream dis = new DigestInputStream(bis, md)
      ) {
      while (dis.read() != -1);
    }

    return this;
  }

  public static String hex(byte[] hash) {
    StringBuffer sb = new StringBuffer(32);

    for (byte b : hash) {
      // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, keeping the
      // zero pad: byte 0x0a gives "10a", then "0a".
      sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
    }

    return sb.toString();
  }

  public static String md5(String input) {
    return digest(input, DigestAlgo.MD5);
  }

  public static String digest(String input, DigestAlgo algo) {
    DigestBuilder builder = new DigestBuilder(algo);
    builder.append(input);
    return builder.digest();
  }

  public static String md5(File input) throws IOException {
    return digest(input, DigestAlgo.MD5);
  }

  public static String digest(File input, DigestAlgo algo) throws IOException {
    DigestBuilder builder = new DigestBuilder(algo);
    builder.append(input);
    return builder.digest();
  }
}
