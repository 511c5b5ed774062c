/*
 * Escapes a login for use inside an LDAP search filter by replacing each listed character with a
 * backslash and its two-digit hexadecimal ASCII code.
 */
package com.sylevia.squore.core.util;

public class Sanitizer {

  public static String sanitizeLdapLogin(String login) {
    final StringBuilder builder = new StringBuilder();

    // A null login throws NullPointerException here.
    for (char currentChar : login.toCharArray()) {
      // Covers the filter metacharacters, such as parentheses, '*' and the backslash, plus further
      // punctuation; '*' becomes \2a, so it no longer acts as a wildcard.
      switch (currentChar) {
        case '!':
          builder.append("\\21");
          break;
        case '"':
          builder.append("\\22");
          break;
        case '#':
          builder.append("\\23");
          break;
        case '%':
          builder.append("\\25");
          break;
        case '&':
          builder.append("\\26");
          break;
        case '\'':
          builder.append("\\27");
          break;
        case '(':
          builder.append("\\28");
          break;
        case ')':
          builder.append("\\29");
          break;
        case '*':
          builder.append("\\2a");
          break;
        case '/':
          builder.append("\\2f");
          break;
        case ':':
          builder.append("\\3a");
          break;
        case '<':
          builder.append("\\3c");
          break;
        case '=':
          builder.append("\\3d");
          break;
        case '>':
          builder.append("\\3e");
          break;
        case '\\':
          builder.append("\\5c");
          break;
        case '|':
          builder.append("\\7c");
          break;
        case '~':
          builder.append("\\7e");
          break;
        default:
          // Every other character, letters, digits, spaces and non-ASCII included, is copied
          // unchanged.
          builder.append(currentChar);
          break;
      }
    }

    return builder.toString();
  }
}
