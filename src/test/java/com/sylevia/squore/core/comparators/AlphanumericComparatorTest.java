/*
 * Checks that AlphanumericComparator orders digit runs by value and text ignoring case, and puts
 * nulls first.
 */
package com.sylevia.squore.core.comparators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AlphanumericComparatorTest {

  @Test
  void ordersNumbersByValueAndTextIgnoringCaseFirst() {
    List<String> names = new ArrayList<>(List.of("file10", "file2", "B", "file1", "a", "file01b"));
    names.sort(AlphanumericComparator.getInstance());
    // file2 comes before file10 because 2 < 10, whereas a plain text sort would put file10 first.
    assertEquals(List.of("a", "B", "file1", "file01b", "file2", "file10"), names);
  }

  @Test
  void putsNullsFirst() {
    List<String> names = new ArrayList<>(Arrays.asList("b", null, "a"));
    names.sort(AlphanumericComparator.INSTANCE);
    assertEquals(Arrays.asList(null, "a", "b"), names);
  }
}
