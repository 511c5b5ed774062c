/*
 * Checks that SqlBuilder trims each appended string or character, adds nothing for blank parts,
 * joins the rest with single spaces, and that clear empties it.
 */
package com.sylevia.squore.core.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SqlBuilderTest {

  @Test
  void joinsTrimmedPartsWithSingleSpaces() {
    SqlBuilder sql = new SqlBuilder();
    sql.append("  SELECT\t").append('*').append(' ').append("FROM t").append("   ").append('(');
    assertEquals("SELECT * FROM t (", sql.toString());
    assertEquals("", sql.clear().toString());
  }
}
