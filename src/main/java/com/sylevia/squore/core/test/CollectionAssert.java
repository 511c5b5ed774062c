/*
 * Test assertions for collections and arrays: equality ignoring order but counting duplicates, and
 * checks that exactly one element matches a predicate, optionally running further checks on that
 * element. The array and collection overloads all funnel into the stream-based assertContainsOnce.
 * Failures are thrown as AssertionError.
 */
package com.sylevia.squore.core.test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CollectionAssert {

  /**
   * Compares as multisets: each actual element removes one equal element from a copy of expected.
   * For expected [1,1,2] and actual [1,2,2], the second 2 finds nothing left and fails.
   * Objects.equals lets nulls match nulls.
   */
  public static <T> void assertSimilar(Collection<? extends T> expected, Collection<? extends T> actual) {
    List<T> copy = new LinkedList<T>(expected);

    for (T a : actual) {
      boolean found = false;

      for (Iterator<T> it = copy.iterator(); it.hasNext() && !found;) {
        T e = it.next();

        if (Objects.equals(e, a)) {
          found = true;
          it.remove();
        }
      }
      if (!found) {
        throw new AssertionError("Expected " + expected + ", got " + actual);
      }
    }
    // Elements left over mean actual lacked some expected ones, for example expected [1,2] against
    // actual [1].
    if (!copy.isEmpty()) {
      throw new AssertionError("Expected " + expected + ", got " + actual);
    }
  }

  public static void assertSimilar(Integer[] expected, Integer[] actual) {
    assertSimilar(Arrays.asList(expected), Arrays.asList(actual));
  }

  public static void assertSimilar(int[] expected, int[] actual) {
    assertSimilar(asList(expected), asList(actual));
  }

  private static List<Integer> asList(int[] expected) {
    return Arrays.stream(expected).boxed().collect(Collectors.toList());
  }

  public static <T> void assertAll(Collection<T> col, Consumer<T> action) {
    col.forEach(action);
  }

  public static <T> void assertAll(Collection<T> col, Predicate<T> predicate, Consumer<T> action) {
    col.stream().filter(predicate).forEach(action);
  }

  /**
   * Matches by Objects.equals against value, with a no-op action.
   */
  public static <T> void assertContainsOnce(T[] col, T value) {
    assertContainsOnce(col, (e) -> Objects.equals(e, value), (e) -> {
    });
  }

  public static <T> void assertContainsOnce(Collection<T> col, Predicate<T> predicate) {
    assertContainsOnce(col, predicate, (e) -> {
    });
  }

  public static <T> void assertContainsOnce(T[] col, Predicate<T> predicate) {
    assertContainsOnce(col, predicate, (e) -> {
    });
  }

  public static <T> void assertContainsOnce(Collection<T> col, Predicate<T> predicate, Consumer<T> action) {
    assertContainsOnce(col.stream(), predicate, action);
  }

  public static <T> void assertContainsOnce(T[] col, Predicate<T> predicate, Consumer<T> action) {
    assertContainsOnce(Arrays.stream(col), predicate, action);
  }

  public static <T> void assertContainsOnce(Stream<T> stream, Predicate<T> predicate, Consumer<T> action) {
    // The lambda cannot assign a local variable, so the seen-flag lives in a mutable holder.
    BooleanHolder holder = new BooleanHolder();

    holder.value = false;
    stream.filter(predicate).forEach((e) -> {
      // Fails on the second match, after the action has already run on the first one. An empty or
      // non-matching stream ends with "Not found".
      if (holder.value) {
        throw new AssertionError("Found more than once");
      }
      action.accept(e);
      holder.value = true;
    });
    if (!holder.value) {
      throw new AssertionError("Not found");
    }
  }

  /**
   * Same check as assertContainsOnce for collections, under another name.
   */
  public static <T> void assertOnce(Collection<T> col, Predicate<T> predicate, Consumer<T> action) {
    assertContainsOnce(col, predicate, action);
  }

  private static class BooleanHolder {
    private boolean value;
  }

}
