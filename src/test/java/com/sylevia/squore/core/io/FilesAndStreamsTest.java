/*
 * Checks the FileUtils tree helpers (copy, empty, delete), path comparison, and IOUtils stream
 * copies that can be reset and read again.
 */
package com.sylevia.squore.core.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesAndStreamsTest {

  @TempDir
  Path dir;

  @Test
  void copiesATreeThenEmptiesAndDeletesIt() throws IOException {
    Path src = Files.createDirectories(dir.resolve("src/a/b"));
    FileUtils.writeString(src.resolve("f.txt"), "deep");
    Path copy = dir.resolve("copy");

    FileUtils.copyDirectory(dir.resolve("src"), copy);
    assertEquals("deep", FileUtils.toString(copy.resolve("a/b/f.txt")));

    Files.createDirectories(copy.resolve("keep"));
    // links to a folder outside the tree go as links, the folder stays
    Files.createSymbolicLink(copy.resolve("linked"), src);
    Files.createSymbolicLink(copy.resolve("keep/linked"), src);
    // Empties the copy but keeps keep, with the link inside it; the top-level link is removed.
    FileUtils.mkdirsEmpty(copy.toFile(), List.of("keep"));
    assertEquals(List.of(copy.resolve("keep")), FileUtils.list(copy));

    FileUtils.delete(copy);
    assertFalse(Files.exists(copy));
    // The source still holds its file, so removing the links did not touch the folder they point
    // to.
    assertEquals("deep", FileUtils.toString(src.resolve("f.txt")));
    assertThrows(IOException.class, () -> FileUtils.copyDirectory(dir.resolve("missing"), copy));
  }

  @Test
  void comparesPathsByWholeElements() {
    // ".." is resolved first: /a/b/../c/d is /a/c/d, which starts with /a/c.
    assertTrue(FileUtils.pathStartsWith("/a/b/../c/d", "/a/c"));
    // Only whole elements count: bc does not start with b.
    assertFalse(FileUtils.pathStartsWith("/a/bc", "/a/b"));
    assertTrue(FileUtils.isSuffix(dir.resolve("x.tar.gz"), ".gz"));
  }

  @Test
  void copiesAStreamThatCanBeReadTwice() throws IOException {
    // The copy can be reset to its start after it has been read.
    InputStream copy = IOUtils.copyOf(new ByteArrayInputStream("l1\nl2\r\nl3".getBytes(StandardCharsets.UTF_8)));
    // Both \n and \r\n split lines.
    assertEquals(List.of("l1", "l2", "l3"), IOUtils.readLines(copy, "UTF-8"));
    copy.reset();
    // Read whole, the same bytes come back with the original line ends.
    assertEquals("l1\nl2\r\nl3", IOUtils.toString(copy, "UTF-8"));
  }
}
