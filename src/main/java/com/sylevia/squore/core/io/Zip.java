/*
 * Writes files and directory trees into a zip archive through the single ZipOutputStream an
 * instance holds, and offers static helpers to compress, extract, list entries and recognise a zip
 * file by its leading signature. The instance is used in order: construct it on a file, path or
 * stream, add content with add, addDirectory or addEntry followed by writes and closeEntry, then
 * close it to finish the archive. Entry names are cut from absolute paths by a character offset
 * and always written with "/", and they are turned back into platform separators on extraction.
 * Extraction refuses any entry that would land outside the destination directory.
 */
package com.sylevia.squore.core.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip implements AutoCloseable {

  public static final int ZIP_FILE_SIGNATURE = 0x504b0304;
  public static final int EMPTY_ZIP_FILE_SIGNATURE = 0x504b0506;
  public static final int SPANNED_ZIP_FILE_SIGNATURE = 0x504b0708;

  public static final String separator = "/";

  private ZipOutputStream outStream;

  public Zip(File zipFile) throws IOException {
    this(zipFile.toPath());
  }

  public Zip(Path zipFile) throws IOException {
    // If the ZipOutputStream constructor throws, outStream stays null and the finally block closes
    // the file stream; on success the zip stream owns it and close() releases it.
    OutputStream fileStream = FileUtils.getFileOutputStream(zipFile);
    try {
      outStream = new ZipOutputStream(fileStream);
    } finally {
      if (outStream == null) {
        fileStream.close();
      }
    }
  }

  public Zip(OutputStream outStream) {
    this.outStream = new ZipOutputStream(outStream);
  }

  public ZipOutputStream getOutputStream() {
    return outStream;
  }

  /**
   * The parent directory is used as the root, so the file or directory keeps its own name as the
   * top-level entry: /data/in/a.txt becomes "a.txt".
   */
  public void add(File file) throws IOException {
    add(file, file.getAbsoluteFile().getParentFile());
  }

  public void add(File file, File rootDir) throws IOException {
    // The extra one skips the separator after the root. With rootDir "/data" (5 chars) the offset
    // is 6, so "/data/in/a.txt" becomes "in/a.txt". The file must lie under rootDir for this cut
    // to make sense.
    int offset = rootDir.getAbsolutePath().length() + 1;

    if (file.isDirectory()) {
      addDirectory(file, offset, null);
    } else {
      addFile(file, offset, null);
    }
  }

  public void add(File file, String entryName) throws IOException {
    // With an explicit entryName, names are built from entryName plus child names rather than cut
    // from the path, so this offset matters only when entryName is null.
    int offset = file.getAbsolutePath().length() + 1;

    if (file.isDirectory()) {
      addDirectory(file, offset, entryName);
    } else {
      addFile(file, offset, entryName);
    }
  }

  public void add(Path path, String entryName) throws IOException {
    add(path.toFile(), entryName);
  }

  /**
   * Walks the tree recursively. A directory with children gets no entry of its own, only its
   * files, while an empty directory (or one listFiles cannot read, giving null) gets an explicit
   * directory entry so it still appears in the archive.
   */
  private void addDirectory(File dir, int offset, String entryName) throws IOException {
    File[] list = dir.listFiles();

    if (list == null || list.length == 0) {
      if (entryName == null) {
        entryName = dir.getAbsolutePath().substring(offset);
      }
      addDirectory(entryName);
    } else {
      for (File file : list) {
        if (file.isDirectory()) {
          if (entryName == null) {
            addDirectory(file, offset, null);
          } else {
            addDirectory(file, offset, entryName + separator + file.getName());
          }
        } else {
          if (entryName == null) {
            addFile(file, offset, null);
          } else {
            addFile(file, offset, entryName + separator + file.getName());
          }
        }
      }
    }
  }

  public void addDirectory(String entryName) throws IOException {
    // The trailing "/" is what makes ZipEntry.isDirectory report true when the archive is read.
    // The entry carries no data, so it is closed straight away.
    addEntry(null, entryName + separator);
    closeEntry();
  }

  private void addFile(File file, int offset, String entryName) throws IOException {
    if (entryName == null) {
      entryName = file.getAbsolutePath().substring(offset);
    }

    // The order of opening the entry, copying the bytes and closing the entry matters, because
    // ZipOutputStream rejects writes when no entry is open.
    addEntry(file.toPath(), entryName);
    FileUtils.copyFile(file, outStream);
    closeEntry();
  }

  /**
   * Callers using this form write the data themselves through getOutputStream() and must call
   * closeEntry() afterwards.
   */
  public void addEntry(String entryName) throws IOException {
    addEntry(null, entryName);
  }

  public void addEntry(Path file, String entryName) throws IOException {
    // Backslashes from Windows paths are turned into "/", the separator that zip entry names use.
    String zeName = entryName.replace("\\", separator);
    ZipEntry ze = new ZipEntry(zeName);

    if (file != null) {
      BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);

      ze.setCreationTime(attr.creationTime());
      ze.setLastModifiedTime(attr.lastModifiedTime());
      ze.setLastAccessTime(attr.lastAccessTime());
    }

    outStream.putNextEntry(ze);
  }

  public void closeEntry() throws IOException {
    outStream.closeEntry();
  }

  public void flush() throws IOException {
    outStream.flush();
  }

  @Override
  public void close() throws IOException {
    outStream.close();
  }

  public static void compress(File zipFile, File file) throws IOException {
    compress(zipFile, file, file.getAbsoluteFile().getParentFile());
  }

  public static void compress(File zipFile, File file, File rootDir) throws IOException {
    // Try-with-resources closes the zip even on failure; closing is what writes the archive's
    // central directory.
    try (Zip zip = new Zip(zipFile)) {
      zip.add(file, rootDir);
    }
  }

  public static void uncompress(File zipFile, File dest) throws IOException {
    try (InputStream is = FileUtils.getFileInputStream(zipFile); ZipInputStream zis = new ZipInputStream(is)) {
      uncompress(zis, dest);
    }
  }

  /**
   * Entries are handled in stream order. Parent directories of file entries are created on demand,
   * since an archive need not contain entries for its directories.
   */
  public static void uncompress(ZipInputStream zipStream, File dest) throws IOException {
    FileUtils.mkdirs(dest);

    ZipEntry ze;
    while ((ze = zipStream.getNextEntry()) != null) {
      String zeName = normalize(ze);

      if (ze.isDirectory()) {
        File dir = new File(dest, zeName);
        checkDestination(dest, dir, zeName);

        if (!dir.exists()) {
          FileUtils.mkdirs(dir);
        }
      } else {
        File file = new File(dest, zeName);
        checkDestination(dest, file, zeName);
        File parent = file.getParentFile();

        if (!parent.exists()) {
          FileUtils.mkdirs(parent);
        }

        // ZipInputStream gives data only up to the end of the current entry, so this copies
        // exactly that entry's bytes.
        FileUtils.copyFile(zipStream, file);
      }
    }
  }

  // Rejects entries whose name would resolve outside the destination directory
  private static void checkDestination(File dest, File target, String zeName) throws IOException {
    // Canonical paths resolve ".." and symbolic links, so under /out an entry "../x" becomes /x
    // and is rejected. Path.startsWith compares whole name elements, so /out2 does not count as
    // inside /out.
    if (!target.getCanonicalFile().toPath().startsWith(dest.getCanonicalFile().toPath())) {
      throw new IOException("Entry is outside of the target directory: " + zeName);
    }
  }

  public static List<ZipEntry> list(File zipFile) throws IOException {
    List<ZipEntry> result = new ArrayList<ZipEntry>();
    try (InputStream is = FileUtils.getFileInputStream(zipFile); ZipInputStream zis = new ZipInputStream(is)) {
      ZipEntry ze;
      // The stream is read to its end and every entry is collected in archive order; the data of
      // each entry is skipped.
      do {
        ze = zis.getNextEntry();
        if (ze != null) {
          result.add(ze);
        }
      } while (ze != null);
    }
    return result;
  }

  public static String normalize(ZipEntry ze) {
    String zeName = ze.getName();

    // Both separators are mapped to the platform one, so "a/b\c" becomes "a\b\c" on Windows and
    // "a/b/c" on Unix.
    zeName = zeName.replace('/', File.separatorChar);
    zeName = zeName.replace('\\', File.separatorChar);
    return zeName;
  }

  public static boolean isZip(Path file) throws IOException {
    // The signature FileUtils reads from the file is compared against the three signature
    // constants.
    int fileSignature = FileUtils.getFileSignature(file);

    return isZip(fileSignature);
  }

  public static boolean isZip(int fileSignature) {
    return (fileSignature == ZIP_FILE_SIGNATURE) || (fileSignature == EMPTY_ZIP_FILE_SIGNATURE) ||
        (fileSignature == SPANNED_ZIP_FILE_SIGNATURE);
  }
}
