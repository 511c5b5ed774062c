/*
 * Checks that IntervalFormat splits milliseconds into days, hours, minutes, seconds and
 * milliseconds, padding each field to its number of pattern letters.
 */
package com.sylevia.squore.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class IntervalFormatTest {

  // 1 day, 1 h, 1 min, 1 s and 1 ms
  private static final long DURATION = 90061001L;

  @Test
  void formatsEachFieldWithItsDigits() {
    assertEquals("01:01:01.001", IntervalFormat.getInstance("HH:mm:ss.SSS", Locale.ENGLISH).format(DURATION));
    // Adding 23 hours gives 2 days, 0 hours and 1 minute; the pattern has no day field and H shows
    // 0, so hours count only within the day.
    assertEquals("0h1", IntervalFormat.getInstance("Hhm", Locale.ENGLISH).format(DURATION + 1000L * 3600 * 23));
  }

  @Test
  void formatsDaysWithTheResource() {
    assertEquals("1 day 01:01", IntervalFormat.getInstance(Locale.ENGLISH).format(DURATION));
    assertEquals("2 days 00:00", IntervalFormat.getInstance(Locale.ENGLISH).format(2 * 86400000L));
  }
}
