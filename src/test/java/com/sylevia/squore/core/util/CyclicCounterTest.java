/*
 * Checks that CyclicCounter counts from 0 up to one less than its cycle and then wraps (0, 1, 2, 0
 * for a cycle of 3), and that set and the constructor refuse values outside that range.
 */
package com.sylevia.squore.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CyclicCounterTest {

  @Test
  void wrapsBackToZeroAtTheCycle() {
    CyclicCounter counter = new CyclicCounter(3);
    counter.increment();
    counter.increment();
    assertEquals(2, counter.get());
    counter.increment();
    assertEquals(0, counter.get());
  }

  @Test
  void refusesValuesOutsideTheCycle() {
    CyclicCounter counter = new CyclicCounter(3);
    counter.set(2);
    assertEquals(2, counter.get());
    assertThrows(IllegalArgumentException.class, () -> counter.set(3));
    assertThrows(IllegalArgumentException.class, () -> counter.set(-1));
    assertThrows(IllegalArgumentException.class, () -> new CyclicCounter(-1));
  }
}
