package com.sylevia.squore.core.util;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds file system paths as strings.
 */
public final class PathUtils {

  /**
   * The placeholder of configuration files that stands for the Squore home directory.
   */
  private static final String HOME_PLACEHOLDER = "${squore.dir}";

  private PathUtils() {
  }

  /**
   * Joins the root and the elements with the file separator. A null root, or a null element,
   * counts as none: (null, "data", "temp") gives "data/temp" on Unix.
   */
  public static String get(String root, String... elements) {
    return Stream.concat(Stream.of(root), Arrays.stream(elements))
        .filter(Objects::nonNull)
        .collect(Collectors.joining(File.separator));
  }

  /**
   * Resolves a path read from a configuration file. Null stays null; "${squore.dir}" stands for
   * the home directory; a relative path is resolved against the home directory.
   */
  public static String computeConfigPath(String raw, String homeDir) {
    if (raw == null) {
      return null;
    }
    String path = homeDir == null ? raw : raw.replace(HOME_PLACEHOLDER, homeDir);
    if (homeDir != null && !new File(path).isAbsolute()) {
      path = new File(homeDir, path).getPath();
    }
    return path;
  }
}
