/*
 * Builds SQL text from fragments, putting exactly one space between consecutive fragments. String
 * fragments are trimmed of spaces and tabs, and blank fragments are skipped. Every append returns
 * the builder for chaining.
 */
package com.sylevia.squore.core.sql;

public class SqlBuilder {

  private static final int CAPACITY = 512;

  private final StringBuilder builder;

  public SqlBuilder() {
    this(CAPACITY);
  }

  public SqlBuilder(int capacity) {
    builder = new StringBuilder(capacity);
  }

  public SqlBuilder clear() {
    builder.setLength(0);
    return this;
  }

  public SqlBuilder append(char c) {
    // A lone space or tab is dropped. Any other character, newline included, gets a separating
    // space first: "a" then ',' yields "a ,".
    if (!isSpace(c)) {
      addSpace();
      builder.append(c);
    }
    return this;
  }

  public SqlBuilder append(String s) {
    int start = 0;
    int length = s.length();

    // "  x = 1\t" is appended as "x = 1". An empty or all-blank string adds nothing.
    while ((start < length) && isSpace(s.charAt(start))) {
      start++;
    }
    if (start < length) {
      int end = length - 1;

      while ((end > start) && isSpace(s.charAt(end))) {
        end--;
      }
      addSpace();
      builder.append(s, start, end + 1);
    }
    return this;
  }

  private void addSpace() {
    // Keeps the first fragment free of a leading space.
    if (builder.length() > 0) {
      builder.append(' ');
    }
  }

  @Override
  public String toString() {
    return builder.toString();
  }

  private static boolean isSpace(char c) {
    return (c == ' ') || (c == '\t');
  }

}
