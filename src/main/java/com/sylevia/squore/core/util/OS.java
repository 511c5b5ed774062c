package com.sylevia.squore.core.util;

import java.util.Locale;

/**
 * Tells which operating system runs this JVM.
 */
public final class OS {

  private OS() {
  }

  public static boolean isWindows() {
    return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
  }
}
