/*
 * Checks that the MD5 helpers agree: over bytes, strings, files and pieces appended one at a time,
 * each gives the same lowercase hex digest. It also checks that Md5Builder can echo its input and
 * the resulting digest to a writer or a file.
 */
package com.sylevia.squore.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylevia.squore.core.io.Digesters;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DigestTest {

  // MD5 of "abc"
  private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";

  @TempDir
  Path dir;

  @Test
  void allDigestersAgreeOnTheSameInput() throws IOException {
    Path file = Files.writeString(dir.resolve("abc.txt"), "abc");

    assertEquals(MD5_ABC, Digesters.md5sum("abc".getBytes(StandardCharsets.US_ASCII)));
    assertEquals(MD5_ABC, Digesters.md5sum(file));
    assertEquals(MD5_ABC, DigestBuilder.md5("abc"));
    assertEquals(MD5_ABC, DigestBuilder.md5(file.toFile()));
    assertEquals(MD5_ABC, Md5Builder.simpleDigest("abc"));
    assertEquals(MD5_ABC, Md5Builder.simpleDigest(file.toFile()));
    // Appending the pieces one by one gives the same digest as hashing their concatenation in one
    // call.
    assertEquals(MD5_ABC, new Md5Builder().append("a").append('b').append("c").digest());
    assertEquals(MD5_ABC, new DigestBuilder().append("ab").append('c').digest());
  }

  @Test
  void theMd5BuilderCopiesItsInputAndDigestToTheWriter() throws IOException {
    StringWriter copy = new StringWriter();
    Md5Builder builder = new Md5Builder();
    builder.setWriter(copy);

    String digest = builder.append("ab").append("c").digest();

    // The copy holds the appended text, then a CRLF line break, then the digest.
    assertEquals("abc\r\n" + digest, copy.toString());
    assertEquals(MD5_ABC, digest);

    Md5Builder nulls = new Md5Builder();
    nulls.setOutputFile(dir.resolve("copy.txt").toFile());
    // A null string is appended as the four characters null, as the copied output shows.
    String nullDigest = nulls.append((String) null).digest();
    assertEquals("null\r\n" + nullDigest, Files.readString(dir.resolve("copy.txt")));
  }

  @Test
  void digestsWithSha1AndKeepsLeadingZeros() {
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestBuilder.digest("abc", DigestAlgo.SHA_1));
    // A byte below 16 keeps its leading zero, so each byte always gives two hex digits.
    assertEquals("0a", Digesters.hex(new byte[] {10}));
    assertEquals("0a", Md5Builder.hex(new byte[] {10}));
  }
}
