package com.sylevia.squore.core.io;

import com.sylevia.squore.core.util.OS;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File operations.
 *
 * Note: There are overloaded methods working with both File and Path types. The methods working with File are deprecated and only forward
 * the parameter to the corresponding method working with Path.
 *
 */
public class FileUtils {

  /**
   * Is Operating System MS-Windows ?
   */
  private static final boolean windows = OS.isWindows();

  /**
   * Only static helpers are provided, so the class is never instantiated.
   */
  private FileUtils() {
  }

  /**
   * Copies file or directory.
   *
   * When src is a directory, dest must be a directory too; it is created when missing.
   *
   * @param srcPath  Path to source filename.
   * @param destPath Path to destination filename.
   * @throws IOException
   */
  public static void copy(String srcPath, String destPath) throws IOException {
    File src = new File(srcPath);
    File dest = new File(destPath);
    copy(src, dest);
  }

  /**
   * Copies file or directory.
   *
   * When src is a directory, dest must be a directory too; it is created when missing.
   *
   * @param src  Source file.
   * @param dest Destination file.
   * @throws IOException
   */
  @Deprecated
  public static void copy(File src, File dest) throws IOException {
    copy(fileToPath(src), fileToPath(dest));
  }

  /**
   * Copies file or directory.
   *
   * When src is a directory, target must be a directory too; it is created when missing.
   *
   * @param src    Source path.
   * @param target Target path.
   * @throws IOException
   */
  public static void copy(Path src, Path target) throws IOException {
    // Files.isDirectory follows symbolic links, so a link to a directory is copied as a full tree
    // rather than as a link.
    if (Files.isDirectory(src)) {
      copyDirectory(src, target);
    } else {
      copyFile(src, target);
    }
  }

  /**
   * Copy source directory to target directory.
   *
   * @param src
   * @param dest
   * @throws IOException
   */
  @Deprecated
  public static void copyDirectory(File src, File dest) throws IOException {
    copyDirectory(fileToPath(src), fileToPath(dest));
  }

  /**
   * Copy source directory to target directory.
   *
   * @param src
   * @param target
   * @throws IOException
   */
  public static void copyDirectory(Path src, Path target) throws IOException {
    // The source is checked before the target is created, so a missing source leaves no empty
    // target directory behind.
    if (!Files.exists(src)) {
      throw new IOException("The source does not exist");
    }
    if (Files.exists(target)) {
      if (!Files.isDirectory(target)) {
        throw new IOException("The target is not a directory");
      }
    } else {
      // Only the last path element is created, so the parent of target must already exist.
      Files.createDirectory(target);
    }

    try (Stream<Path> pathStream = Files.list(src)) {
      List<Path> srcFiles = pathStream.collect(Collectors.toList());
      for (Path srcFile : srcFiles) {
        Path srcFilename = srcFile.getFileName();
        // Each entry keeps its own file name under target, and the recursion through copy handles
        // nested directories to any depth.
        copy(srcFile, target.resolve(srcFilename));
      }
    }
  }

  /**
   * Copies src file to dest file. If the dest file does not exist, it is created.
   *
   * @param srcFile  Source file.
   * @param destFile Destination file.
   * @throws IOException
   */
  @Deprecated
  public static void copyFile(File srcFile, File destFile) throws IOException {
    copyFile(fileToPath(srcFile), fileToPath(destFile));
  }

  /**
   * Copies src file to target file. If the target file does not exist, it is created.
   *
   * @param srcFile    Path of source file.
   * @param targetFile Path of target file.
   * @throws IOException
   */
  public static void copyFile(Path srcFile, Path targetFile) throws IOException {
    // With no open options the target is created or truncated, so existing content is replaced.
    // Both streams are closed even when the copy fails.
    try (InputStream is = getFileInputStream(srcFile);
            OutputStream os = getFileOutputStream(targetFile)) {

      IOUtils.copy(is, os);
      os.flush();
    }
  }

  /**
   * Copy InputStream content to a file.
   *
   * @param is
   * @param destFile
   */
  @Deprecated
  public static void copyFile(InputStream is, File destFile) throws IOException {
    copyFile(is, fileToPath(destFile));
  }

  /**
   * The caller keeps ownership of is: it is read to the end but not closed here.
   */
  public static void copyFile(InputStream is, Path targetFile) throws IOException {
    try (OutputStream os = getFileOutputStream(targetFile)) {
      IOUtils.copy(is, os);
      os.flush();
    }
  }

  /**
   * Copy file content to OutputStream.
   *
   * @param srcFile
   * @param os
   */
  @Deprecated
  public static void copyFile(File srcFile, OutputStream os) throws IOException {
    copyFile(fileToPath(srcFile), os);
  }

  /**
   * Copy file content to OutputStream.
   *
   * @param srcFile
   * @param os
   */
  public static void copyFile(Path srcFile, OutputStream os) throws IOException {
    // os is flushed but left open, because the caller owns it.
    try (InputStream is = getFileInputStream(srcFile)) {
      IOUtils.copy(is, os);
      os.flush();
    }
  }

  /**
   * Read file and return its contents as a string, using the default charset.
   *
   * @param file
   * @return
   * @throws IOException
   */
  public static String toString(Path file) throws IOException {
    return toString(file, Charset.defaultCharset());
  }

  /**
   * Read file and return its contents as a string.
   *
   * @param file
   * @param charset
   * @return
   * @throws IOException
   */
  public static String toString(Path file, Charset charset) throws IOException {
    try (InputStream is = getFileInputStream(file)) {
      // The whole file is decoded into memory as one string.
      return IOUtils.toString(is, charset.name());
    }
  }

  /**
   * Reads the first line of text from an existing file and returns it as a string.
   *
   * @param file
   * @return
   * @throws IOException
   */
  public static String firstLineToString(Path file) throws IOException {
    // Files.newBufferedReader always decodes as UTF-8, unlike toString(Path), which uses the
    // default charset. An empty file returns null.
    try (BufferedReader br = Files.newBufferedReader(file)) {
      return br.readLine();
    }
  }

  /**
   *
   * @param file
   * @param str
   * @throws IOException
   */
  @Deprecated
  public static void writeString(File file, String str) throws IOException {
    writeString(fileToPath(file), str);
  }

  /**
   *
   * @param file
   * @param str
   * @throws IOException
   */
  public static void writeString(Path file, String str) throws IOException {
    // The writer comes from Files.newBufferedWriter, so the text is UTF-8 and an existing file is
    // truncated.
    try (Writer writer = getFileWriter(file)) {
      writer.write(str);
      writer.flush();
    }
  }

  /**
   * Creates and returns writer with requested charset and specified BOM presence.
   *
   * @throws IOException
   */
  @Deprecated
  public static Writer getWriter(File file, String charsetName, boolean writeBom) throws IOException {
    return getWriter(fileToPath(file), charsetName, writeBom);
  }

  /**
   * Creates and returns writer with requested charset and specified BOM presence.
   *
   * @throws IOException
   */
  public static Writer getWriter(Path file, String charsetName, boolean writeBom) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException();
    }

    // The name is compared exactly, so with writeBom set a name such as "utf-8" is rejected. It is
    // checked before the file is opened, so a rejected call leaves the file as it was.
    if (writeBom && !"UTF-8".equals(charsetName)) {
      throw new UnsupportedOperationException(); // only the UTF-8 BOM is supported
    }

    OutputStream os = getFileOutputStream(file);

    if (writeBom) {
      // BOM for UTF-8
      final byte[] bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
      // The BOM is written as raw bytes before the writer wraps the stream, so it precedes all
      // encoded text.
      try {
        os.write(bom);
      } catch (IOException e) {
        os.close();
        throw e;
      }
    }

    // The caller owns the returned writer; closing it also closes the file stream.
    return new OutputStreamWriter(os, charsetName);
  }

  /**
   * Creates a new, empty file.
   */
  public static void create(File file) throws IOException {
    // createNewFile returns false when the file already exists, so an existing file is reported as
    // an error and is never overwritten.
    if (!file.createNewFile()) {
      throw new IOException("create: " + file);
    }
  }

  /**
   * Creates a new, empty directory as a child of an existing directory.
   *
   * @param dir Path to the new directory.
   * @throws IOException
   */
  public static void mkdir(File dir) throws IOException {
    // Fails when the parent is missing or when dir already exists.
    if (!dir.mkdir()) {
      throw new IOException("mkdir: " + dir);
    }
  }

  /**
   * Creates directory and all of its missing ancestors.
   *
   * @param dir
   * @throws IOException
   */
  public static void mkdirs(File dir) throws IOException {
    // An existing directory is accepted as is; an existing regular file at the same path is an
    // error.
    if (dir.exists()) {
      if (!dir.isDirectory()) {
        throw new IOException(dir + ": file already exists");
      }
    } else if (!dir.mkdirs()) {
      throw new IOException("mkdirs: " + dir);
    }
  }

  public static void createDirectories(String dir) throws IOException {
    // No error is raised if dir already exists as a directory.
    Files.createDirectories(Paths.get(dir));
  }

  /**
   * Creates directory and all of its missing ancestors, or, if already exists, empties its content
   *
   * @param dir
   * @throws IOException
   */
  public static void mkdirsEmpty(File dir) throws IOException {
    if (dir.exists()) {
      // deleteContent throws an IOException when dir exists but cannot be listed, for example when
      // it is a regular file.
      deleteContent(dir);
    } else if (!dir.mkdirs()) {
      throw new IOException("mkdirs: " + dir);
    }
  }

  /**
   * Creates directory and all of its missing ancestors, or, if already exists, empties its content - with exception of excluded directories
   *
   * @param dir
   * @throws IOException
   */
  public static void mkdirsEmpty(File dir, List<String> excludes) throws IOException {
    if (dir.exists()) {
      deleteContent(dir, excludes);
    } else if (!dir.mkdirs()) {
      throw new IOException("mkdirs: " + dir);
    }
  }

  /**
   * Deletes an existing, possibly non empty, file or directory.
   *
   * Wrapper function to deal with java.io.File
   *
   * @param path Path to the file or directory to delete.
   * @throws IOException
   */
  public static void delete(File path) throws IOException {
    delete(path.toPath());
  }

  /**
   * Is directory empty?
   *
   * @param dir
   * @return
   * @throws IOException
   */
  public static boolean isEmpty(Path dir) throws IOException {
    // findAny stops at the first entry, so a large directory is not read in full. The stream is
    // closed to release the directory handle.
    try (Stream<Path> dirStream = Files.list(dir)) {
      return !dirStream.findAny().isPresent();
    }
  }

  /**
   * Get directory entries.
   *
   * @param dir
   * @return
   * @throws IOException
   */
  public static List<Path> list(Path dir) throws IOException {
    try (Stream<Path> dirStream = Files.list(dir)) {
      return dirStream.collect(Collectors.toList());
    }
  }

  /**
   * Deletes an existing, possibly non empty, file or directory.
   *
   * @param path Path to the file or directory to delete.
   * @throws IOException
   */
  public static void delete(Path path) throws IOException {
    // Links are not followed: a symbolic link is deleted as a link, and its target is left as it is.
    if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
      purgeDirectory(path, true);
    } else {
      delete(path, true);
    }
  }

  /**
   * Deletes a possibly non empty file or directory if it exists.
   *
   * @param path Path to the file or directory to delete.
   * @return whether the path existed.
   * @throws IOException
   */
  public static boolean deleteIfExists(Path path) throws IOException {
    // Files.exists follows links, so a dangling symbolic link reports false and is left in place.
    boolean exists = Files.exists(path);
    if (exists) {
      delete(path);
    }
    return exists;
  }

  /**
   * Recursively deletes a directory and its contents, optionally forcing its deletion when initially marked as read-only.
   *
   * Note: We will NOT check that the original permissions change was actually successful.
   *
   * @param path
   *            The directory to delete.
   * @throws IOException
   *             If this method fails to delete the directory or any of its contents.
   */
  private static void purgeDirectory(Path path, boolean force) throws IOException {
    // The directory is made writable first, because on POSIX systems removing its entries needs
    // write permission on the directory itself.
    if (force) {
      setWritable(path);
    }

    // Children are removed before their parent, because Files.delete only removes empty
    // directories.
    List<Path> entries = list(path);
    for (Path e : entries) {
      if (Files.isDirectory(e, LinkOption.NOFOLLOW_LINKS)) {
        purgeDirectory(e, force);
      } else {
        delete(e, force);
      }
    }

    Files.delete(path);
  }

  /**
   * Deletes an existing, empty, file or directory.
   *
   * @param path
   *            The file or directory to delete.
   * @throws IOException
   *             If this method fails to delete the given the file or directory.
   */
  private static void delete(Path path, boolean force) throws IOException {
    if (force) {
      setWritable(path);
    }

    Files.delete(path);
  }

  /**
   * If the given file path is read-only, make sure it is writable.
   *
   * @param path
   * @throws IOException
   */
  private static void setWritable(Path path) throws IOException {
    // Symbolic links are skipped because a permission change would apply to the link's target. On
    // Windows the DOS read-only attribute is cleared; elsewhere only the owner write bit is added.
    if (!Files.isSymbolicLink(path) && !Files.isWritable(path)) {
      if (windows) {
        DosFileAttributeView dosView = Files.getFileAttributeView(path, DosFileAttributeView.class);
        dosView.setReadOnly(false);
      } else {
        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path);
        perms.add(PosixFilePermission.OWNER_WRITE);
        Files.setPosixFilePermissions(path, perms);
      }
    }
  }

  /**
   * Deletes the contents of an existing directory.
   *
   * @param dir Path to the directory.
   * @throws IOException
   */
  public static void deleteContent(Path dir) throws IOException {
    deleteContent(dir.toFile());
  }

  /**
   * Deletes the contents of an existing directory.
   *
   * @param dir Path to the directory.
   * @throws IOException
   */
  public static void deleteContent(File dir) throws IOException {
    // listFiles returns null when dir is not a directory or cannot be read. That case is reported
    // as an IOException with no message.
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException();
    }
    for (File file : files) {
      delete(file);
    }
  }

  /**
   * Deletes contents of an existing directory except excluded directories specified.
   *
   * @param dir
   */
  private static void deleteContent(File dir, List<String> excludes) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException();
    }
    for (File file : files) {
      if (file.isDirectory()) {
        // Exclusions match only direct child directory names, exactly and case-sensitively.
        // Regular files are always deleted, even when their name is in excludes.
        if (!excludes.contains(file.getName())) {
          delete(file);
        }
      } else {
        delete(file);
      }
    }
  }

  /**
   * Creates a new directory with a unique temporary name based on the given prefix inside a parent directory.
   *
   * @param prefix
   * @param dir
   * @return
   * @throws IOException
   */
  public static File createTempDirectory(String prefix, File dir) throws IOException {
    // createTempFile reserves a unique name by creating an empty file, which is then replaced by a
    // directory of the same name. The prefix must be at least three characters long, and a null
    // dir means the system temporary directory.
    File result = File.createTempFile(prefix, null, dir);
    delete(result);
    mkdir(result);
    return result;
  }

  /**
   * Does the normalized first path start with the normalized second path?
   *
   * @param firstPath
   * @param secondPath
   * @return
   */
  public static boolean pathStartsWith(String firstPath, String secondPath) {
    // Paths are compared by whole name elements, not by characters: "/a/bc" does not start with
    // "/a/b". Normalizing removes "." and "..", so "/a/b/../c" becomes "/a/c". Relative paths are
    // not resolved, so a relative path never matches an absolute one.
    return Paths.get(firstPath).normalize().startsWith(Paths.get(secondPath).normalize());
  }

  /**
   * Gets writer to write String to a file.
   *
   * @param file
   * @return Writer instance.
   * @throws IOException
   */
  public static Writer getFileWriter(File file) throws IOException {
    Path filePath = fileToPath(file);
    return getFileWriter(filePath);
  }

  /**
   * Gets writer to write String to a file.
   *
   * @param path
   * @return Writer instance.
   * @throws IOException
   */
  private static Writer getFileWriter(Path path) throws IOException {
    return Files.newBufferedWriter(path);
  }

  /**
   * Gets input stream of a file.
   *
   * @param file
   * @return
   * @throws IOException
   */
  public static InputStream getFileInputStream(File file) throws IOException {
    Path filePath = fileToPath(file);
    return getFileInputStream(filePath);
  }

  /**
   * Gets input stream of a file.
   *
   * @param path
   * @return
   * @throws IOException
   */
  public static InputStream getFileInputStream(Path path) throws IOException {
    return Files.newInputStream(path);
  }

  /**
   * @param file
   * @return
   * @throws IOException
   */
  public static OutputStream getFileOutputStream(File file) throws IOException {
    Path filePath = fileToPath(file);
    return getFileOutputStream(filePath);
  }

  /**
   * @param file
   * @return
   * @throws IOException
   */
  public static OutputStream getFileOutputStream(Path file) throws IOException {
    // With no options this means CREATE, TRUNCATE_EXISTING and WRITE.
    return Files.newOutputStream(file);
  }

  /**
   * This method converts {@code null} references to {@code null}.
   *
   * @param file is the {@link File} to convert.
   * @return the {@link File} converted to a {@link Path} or {@code null} if {@code file} was null.
   */
  private static Path fileToPath(File file) {

    // A null File passes through, so the deprecated overloads fail in the Path methods rather than
    // here.
    return (file == null ? null : file.toPath());
  }

  /**
   * Search files in several subdirectories (subDir) of several roots (dirs). Leaves out duplicate file names.
   *
   * @param dirs
   * @param subDir
   * @param filter
   * @return
   */
  public static File[] listFiles(File[] dirs, String subDir, FileFilter filter) {
    // Duplicates are detected without regard to case by upper-casing with the ENGLISH locale, so
    // that no locale-specific case mapping applies. The first root wins: with A/x/Foo.txt and
    // B/x/FOO.TXT, only the file under A is kept. Roots without subDir yield null and are skipped.
    List<File> files = new ArrayList<>();
    Set<String> fileNames = new HashSet<>();
    for (File dir : dirs) {
      File root = new File(dir, subDir);
      File[] subFiles = root.listFiles(filter);
      if (subFiles != null) {
        for (File file : subFiles) {
          String fileName = file.getName().toUpperCase(Locale.ENGLISH);
          if (!fileNames.contains(fileName)) {
            files.add(file);
            fileNames.add(fileName);
          }
        }
      }
    }
    return files.toArray(new File[0]);
  }

  /**
   * Return list of directory entries filtered by the given predicate.
   *
   * @param dir
   * @param predicate
   * @return
   * @throws IOException
   */
  public static List<Path> list(Path dir, Predicate<Path> predicate) throws IOException {
    try (Stream<Path> dirStream = Files.list(dir)) {
      return dirStream.filter(predicate).collect(Collectors.toList());
    }
  }

  /**
   * Return list of files filtered by file attributes.
   *
   * @param dir
   * @param filter
   * @return
   * @throws IOException
   */
  public static List<Path> find(Path dir, BiPredicate<Path, BasicFileAttributes> filter) throws IOException {
    // A depth of Integer.MAX_VALUE walks the whole tree. dir itself is also passed to the filter,
    // and symbolic links are not followed.
    try (Stream<Path> dirStream = Files.find(dir, Integer.MAX_VALUE, filter)) {
      return dirStream.collect(Collectors.toList());
    }
  }

  /**
   * Return creation date of file.
   *
   * @param file
   * @return
   * @throws IOException
   */
  public static Date getCreationDate(Path file) throws IOException {
    BasicFileAttributes fileAttributes = Files.readAttributes(file, BasicFileAttributes.class);
    // On file systems without a creation time, an implementation-specific value such as the
    // last-modified time may be returned.
    FileTime fileTime = fileAttributes.creationTime();
    return new Date(fileTime.toMillis());
  }

  /**
   * Get 32bit signature (the first 4 bytes of the file).
   *
   * @param file
   * @return
   * @throws IOException
   */
  public static int getFileSignature(Path file) throws IOException {
    int fileSignature;
    try (RandomAccessFile randomAccessFile = new RandomAccessFile(file.toFile(), "r")) {
      // readInt reads big-endian: the bytes 01 02 03 04 give 0x01020304. A file shorter than four
      // bytes yields 0, the same value as a file that starts with four zero bytes.
      fileSignature = randomAccessFile.readInt();
    } catch (EOFException e) {
      // The file is shorter than 4 bytes.
      fileSignature = 0;
    }
    return fileSignature;
  }

  /**
   * Is filename suffixed by a given file suffix?
   *
   * @param path
   * @param suffix
   * @return
   */
  public static boolean isSuffix(Path path, String suffix) {
    // Only the last name element is compared, and case-sensitively. A root path has no file name.
    return path.getFileName().toString().endsWith(suffix);
  }
}
