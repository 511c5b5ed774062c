package com.sylevia.squore.core.io;

import com.sylevia.squore.core.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzip helper class.
 *
 */
public class Unzip implements AutoCloseable {

  private final ZipInputStream zipStream;

  /**
   * Create zip input stream.
   *
   * @param in
   */
  public Unzip(InputStream in) {
    // This object owns in; close() closes it through the ZipInputStream.
    zipStream = new ZipInputStream(in);
  }

  /**
   * Uncompress the zip archive to given target path.
   *
   * @param targetPath is the target filepath
   *
   * @throws IOException
   */
  public void uncompress(String targetPath) throws IOException {
    uncompress(new File(targetPath).toPath());
  }

  /**
   * Uncompress the zip archive to given target path. It is also possible to request the return of string entries.
   *
   * @param target is the target filepath
   * @param fileAsString are the names of files to decode as a string and to return.
   *
   * @throws IOException
   */
  public Map<String, String> uncompress(Path target, String... fileAsString) throws IOException {

    // Entries named in fileAsString are returned as text and never written to disk. Names are
    // compared with the result of Zip.normalize.
    Map<String, String> stringFiles = new HashMap<>(fileAsString.length);
    // create all missing ancestor directories
    Files.createDirectories(target);
    Path normalizedTarget = target.toAbsolutePath().normalize();

    ZipEntry ze;
    while ((ze = zipStream.getNextEntry()) != null) {
      String zeName = Zip.normalize(ze);
      if (Arrays.asList(fileAsString).contains(zeName)) {
        // Reading stops at the end of the current entry only. Lines are decoded with the default
        // charset and joined with "\n", so CRLF becomes LF and a trailing newline is dropped.
        String content = Strings.join(IOUtils.readLines(zipStream), "\n");
        stringFiles.put(zeName, content);
      } else {
        // reject entries that would be extracted outside the target directory
        if (!target.resolve(zeName).toAbsolutePath().normalize().startsWith(normalizedTarget)) {
          throw new IOException("Zip entry outside of target directory: " + zeName);
        }
        if (ze.isDirectory()) {
          Files.createDirectories(target.resolve(zeName));
        } else {
          Path file = target.resolve(zeName);
          // create all missing ancestor directories
          Files.createDirectories(file.getParent());
          // Copies only the current entry. Without REPLACE_EXISTING, an existing file makes this
          // throw FileAlreadyExistsException.
          Files.copy(zipStream, file);
        }
      }
    }
    return stringFiles;
  }

  @Override
  public void close() throws IOException {
    zipStream.close();
  }
}
