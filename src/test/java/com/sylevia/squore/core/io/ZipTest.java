/*
 * Checks Zip and Unzip: a folder packed and unpacked keeps files and empty folders, named entries
 * can be returned as text instead of being written, an entry that leaves the target is refused,
 * and isZip tells a zip from a text file.
 */
package com.sylevia.squore.core.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipTest {

  @TempDir
  Path dir;

  @Test
  void zipsAFolderAndUnzipsItBack() throws IOException {
    Path src = Files.createDirectories(dir.resolve("src/sub"));
    Files.writeString(src.resolve("a.txt"), "alpha");
    Files.createDirectories(dir.resolve("src/empty"));
    File zip = dir.resolve("out.zip").toFile();

    // Entry names are made relative to the last argument, so src/sub/a.txt is stored as sub/a.txt.
    Zip.compress(zip, dir.resolve("src").toFile(), dir.resolve("src").toFile());

    assertTrue(Zip.isZip(zip.toPath()));
    Path target = dir.resolve("target");
    try (Unzip unzip = new Unzip(FileUtils.getFileInputStream(zip))) {
      unzip.uncompress(target);
    }
    assertEquals("alpha", Files.readString(target.resolve("sub/a.txt")));
    // The empty folder survives the round trip.
    assertTrue(Files.isDirectory(target.resolve("empty")));

    File bare = dir.resolve("bare.zip").toFile();
    // A file packed alone is stored under its bare name.
    Zip.compress(bare, new File("pom.xml"));
    assertEquals("pom.xml", Zip.list(bare).get(0).getName());
  }

  @Test
  void returnsTheNamedEntriesAsTextWithoutWritingThem() throws IOException {
    File zip = dir.resolve("text.zip").toFile();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("notes.txt"));
      out.write("one\r\ntwo\n".getBytes());
      out.putNextEntry(new ZipEntry("data.bin"));
      out.write(1);
    }

    Map<String, String> texts;
    try (Unzip unzip = new Unzip(FileUtils.getFileInputStream(zip))) {
      // The named entries come back as text and are not written, while the others are written to
      // the target.
      texts = unzip.uncompress(dir.resolve("t"), "notes.txt");
    }

    // "one\r\ntwo\n" comes back as "one\ntwo": line ends become \n and the last one is dropped.
    assertEquals("one\ntwo", texts.get("notes.txt"));
    assertFalse(Files.exists(dir.resolve("t/notes.txt")));
    assertTrue(Files.exists(dir.resolve("t/data.bin")));
  }

  @Test
  void refusesAnEntryOutsideTheTarget() throws IOException {
    File zip = dir.resolve("evil.zip").toFile();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // This entry name climbs one level above the target folder.
      out.putNextEntry(new ZipEntry("../evil.txt"));
      out.write(1);
    }

    assertThrows(IOException.class, () -> {
      try (Unzip unzip = new Unzip(FileUtils.getFileInputStream(zip))) {
        unzip.uncompress(dir.resolve("t"));
      }
    });
    // Nothing was written beside the target.
    assertFalse(Files.exists(dir.resolve("evil.txt")));
  }

  @Test
  void tellsAZipFromAnotherFile() throws IOException {
    Path text = Files.writeString(dir.resolve("plain.txt"), "not a zip");
    // A text file is not taken for a zip.
    assertFalse(Zip.isZip(text));
  }
}
