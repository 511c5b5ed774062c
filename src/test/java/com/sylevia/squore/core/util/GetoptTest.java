/*
 * Checks Getopt's POSIX-style parsing: clustered flags, option arguments either attached or in the
 * next word, the -- end marker, and the ':' and '?' codes it returns for errors.
 */
package com.sylevia.squore.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GetoptTest {

  @Test
  void readsClustersArgumentsAndOperands() {
    Getopt getopt = new Getopt("prog", new String[] {"-ab", "-ofile", "-c", "value", "--", "rest"}, "abo:c:");
    assertEquals('a', getopt.getopt());
    assertEquals('b', getopt.getopt());
    assertEquals('o', getopt.getopt());
    assertEquals("file", getopt.getOptarg());
    assertEquals('c', getopt.getopt());
    assertEquals("value", getopt.getOptarg());
    assertEquals(-1, getopt.getopt());
    assertArrayEquals(new String[] {"rest"}, getopt.getArgs());
  }

  @Test
  void reportsUnknownOptionsAndMissingArguments() {
    // A leading colon in the option string makes a missing argument return ':' instead of '?'; the
    // unknown letter is kept in getOptopt.
    Getopt getopt = new Getopt("prog", new String[] {"-z", "-o"}, ":o:");
    assertEquals('?', getopt.getopt());
    assertEquals('z', getopt.getOptopt());
    assertEquals(':', getopt.getopt());
    assertEquals(-1, getopt.getopt());

    Getopt stops = new Getopt("prog", new String[] {"file", "-a"}, "a");
    // Parsing stops at the first operand, so the later -a is never read as an option.
    assertEquals(-1, stops.getopt());
    assertEquals("file", stops.popArg());

    Getopt dash = new Getopt("prog", new String[] {"-a", "-", "-a"}, "a");
    assertEquals('a', dash.getopt());
    // A lone dash counts as an operand, so it too ends option parsing.
    assertEquals(-1, dash.getopt());
    assertEquals("-", dash.popArg());
  }
}
