/*
 * Exercises static helpers of CollectionUtils, Lists, Sets, Enums, Arithmetic and ArrayMath on
 * small literal inputs whose expected results can be traced by hand. The tests share no state;
 * only movesAnElementUpAndDown reuses one mutable list across calls, so its assertions depend on
 * their order.
 */
package com.sylevia.squore.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CollectionsAndEnumsTest {

  private enum Color { RED, GREEN, BLUE }

  @Test
  void comparesListsLikeStrings() {
    // Lists compare element by element, the first difference deciding, so [1, 2] is less than [1,
    // 3]; when one list is a prefix of the other, the longer one is greater.
    assertTrue(CollectionUtils.compare(List.of(1, 2), List.of(1, 3)) < 0);
    assertTrue(CollectionUtils.compare(List.of(1, 2, 0), List.of(1, 2)) > 0);
    assertEquals(0, Lists.compare(List.of("a"), List.of("a")));
    // The two lists differ in order and in repeats, yet both hold the same distinct values, and
    // identic accepts them.
    assertTrue(Lists.identic(List.of("a", "a", "b"), List.of("b", "a")));
  }

  @Test
  void splitsKeepsTheLastItemsAndIntersects() {
    // Seven items in chunks of three give two full chunks and a last chunk of one; a chunk size of
    // zero is refused.
    assertEquals(List.of(List.of(1, 2, 3), List.of(4, 5, 6), List.of(7)), CollectionUtils.split(List.of(1, 2, 3, 4, 5, 6, 7), 3));
    assertThrows(IllegalArgumentException.class, () -> CollectionUtils.split(List.of(1), 0));
    assertEquals(List.of(4, 5), CollectionUtils.last(List.of(1, 2, 3, 4, 5), 2));
    // A null count gives back the whole list.
    assertEquals(List.of(1, 2), CollectionUtils.last(List.of(1, 2), null));
    // intersection keeps the first list's order and its duplicates, so b appears twice.
    assertEquals(List.of("b", "b"), Lists.intersection(List.of("a", "b", "b"), Set.of("b", "c")));
    assertEquals(List.of("a", "c"), CollectionUtils.notNull(Arrays.asList("a", null, "c")));
    assertEquals(0, CollectionUtils.safeSize(null));
  }

  @Test
  void movesAnElementUpAndDown() {
    List<String> list = new ArrayList<>(List.of("a", "b", "c"));
    assertEquals(List.of("b", "a", "c"), Lists.moveUp(list, "b"));
    assertEquals(List.of("b", "c", "a"), CollectionUtils.moveDown(list, "a"));
    // The earlier calls changed the list itself, so a is already last here and moving it down
    // leaves the list unchanged.
    assertEquals(List.of("b", "c", "a"), Lists.moveDown(list, "a"));
  }

  @Test
  void replacesTheNoneValueAndSearches() {
    List<String> filters = new ArrayList<>(List.of("x", "none", "none"));
    // Only the first occurrence of the none value becomes null; the second one stays as it is.
    assertEquals(Arrays.asList("x", null, "none"), CollectionUtils.convertNoneValueToNull(filters, "none"));
    assertEquals(List.of("x", "none", "none"), CollectionUtils.convertNoneValueFromNull(filters, "none"));
    String stored = new String("key");
    // new String makes an object equal to the key but not identical to it, so assertSame proves
    // that search returns the stored element, not its argument.
    assertSame(stored, Lists.search(List.of("a", stored), "key"));
    assertNull(Lists.search(List.of("a"), "key"));
    assertEquals(Set.of(1, 2), Sets.asSet(1, 2, 2));
    // asSet drops the repeated 2 and returns a set that refuses changes, even when it is empty.
    assertThrows(UnsupportedOperationException.class, () -> Sets.asSet().add(1));
  }

  @Test
  void namesAndJoinsEnumConstants() {
    assertEquals(List.of("RED", "GREEN", "BLUE"), Enums.names(Color.class));
    assertEquals("RED, GREEN, BLUE", Enums.join(Color.class, ", "));
    // Joining a list follows the list's order, not the order in which the constants are declared.
    assertEquals("BLUE|RED", Enums.join(List.of(Color.BLUE, Color.RED), "|"));
    assertEquals(3, Enums.constantsStream(Color.class).count());
  }

  @Test
  void narrowsToAnUnsignedShortOrThrows() {
    // 32767 still fits, -1 throws ArithmeticException, and a null Integer gives null.
    assertEquals((short) 32767, Arithmetic.toUnsignedShort(32767));
    assertThrows(ArithmeticException.class, () -> Arithmetic.toUnsignedShort(-1));
    assertNull(Arithmetic.toUnsignedShort((Integer) null));
  }

  @Test
  void computesStatisticsOfASortedArray() {
    int[] a = {10, 20, 30};
    assertEquals(10, ArrayMath.min(a));
    assertEquals(30, ArrayMath.max(a));
    assertEquals(20.0, ArrayMath.average(a));
    assertEquals(20.0, ArrayMath.median(a));
    // The expected 15 lies halfway between the first two elements, 10 and 20.
    assertEquals(15.0, ArrayMath.percentile(a, 0.25));
    // below counts the elements strictly smaller than the value: one element is below 3, and three
    // are below 4.
    assertEquals(1, ArrayMath.below(new int[] {1, 3, 3, 5}, 3));
    assertEquals(3, ArrayMath.below(new int[] {1, 3, 3, 5}, 4));
  }
}
