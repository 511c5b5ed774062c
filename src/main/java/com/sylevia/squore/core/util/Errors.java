/*
 * Builds, without throwing, exceptions whose messages are MessageFormat patterns filled with the
 * given arguments, so callers write throw Errors.illegalArgument(...).
 */
package com.sylevia.squore.core.util;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;

public final class Errors {

  private Errors() {
  }

  public static IllegalArgumentException illegalArgument(String s, Object... objects) {
    // Placeholders are {0}, {1} and so on; in MessageFormat a single quote starts quoted text, so
    // a literal apostrophe must be doubled.
    return new IllegalArgumentException(MessageFormat.format(s, objects));
  }

  public static IllegalStateException illegalState(String s, Object... objects) {
    return new IllegalStateException(MessageFormat.format(s, objects));
  }

  public static IOException io(String s, Object... objects) {
    return new IOException(MessageFormat.format(s, objects));
  }

  public static SQLException sql(String s, Object... objects) {
    return new SQLException(MessageFormat.format(s, objects));
  }

  public static UnsupportedOperationException unsupportedOperation(String s, Object... objects) {
    return new UnsupportedOperationException(MessageFormat.format(s, objects));
  }
}
