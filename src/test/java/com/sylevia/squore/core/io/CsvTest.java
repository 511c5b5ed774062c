/*
 * Writes rows with CsvWriter and reads them back with CsvReader, checking the exact text of
 * quoting, empty fields and line ends.
 */
package com.sylevia.squore.core.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class CsvTest {

  @Test
  void writesQuotedRowsThatReadBack() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (CsvWriter writer = new CsvWriter(out, ';')) {
      writer.print("name");
      writer.print(3);
      // Strings are quoted with inner quotes doubled, numbers and booleans stay bare, and a null
      // becomes an empty field.
      writer.print((Object) null);
      // printAtEOL ends the row with no trailing separator, while println(1.5) leaves one, so the
      // rows end ";true" and ";1.5;".
      writer.printAtEOL(Boolean.TRUE);
      writer.print("say \"hi\"");
      writer.print("");
      writer.println(1.5);
    }
    // Line ends are brought to \n so the check does not depend on the platform.
    String text = out.toString().replace(System.lineSeparator(), "\n");
    assertEquals("\"name\";3;;true\n\"say \"\"hi\"\"\";\"\";1.5;\n", text);

    try (CsvReader reader = new CsvReader(new ByteArrayInputStream(out.toByteArray()), ';')) {
      List<String[]> rows = reader.readAll();
      assertEquals(2, rows.size());
      // The reader keeps the quotes as part of the field text.
      assertArrayEquals(new String[] {"\"name\"", "3", "", "true"}, rows.get(0));
      // The trailing separator counts as a fourth, empty field.
      assertEquals(4, rows.get(1).length);
      assertNull(reader.read());
    }
  }

  @Test
  void readsARegexCharacterAsAPlainSeparator() throws IOException {
    byte[] data = "a|b||\nc".getBytes(StandardCharsets.UTF_8);
    try (CsvReader reader = new CsvReader(new ByteArrayInputStream(data), '|')) {
      // '|' is taken as a plain character, and the empty fields at the end of the line are kept.
      assertArrayEquals(new String[] {"a", "b", "", ""}, reader.read());
      assertArrayEquals(new String[] {"c"}, reader.read());
      assertNull(reader.read());
    }
  }
}
