package com.sylevia.squore.core.util;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Formats an spanning time (interval), enabling controlling of days hours, minutes, seconds and milliseconds.
 */
public class IntervalFormat {

  private final String pattern;
  private final ResourceBundle bundle;
  private final NumberFormat integerFormat;
  private final FieldPosition integerPosition;

  /**
   * Creates an interval format using the default pattern: <code>"D HH:mm"</code>.
   * @param locale
   */
  public IntervalFormat(Locale locale) {
    this("D HH:mm", locale);
  }

  /**
   * Creates an interval format using the specified pattern.
   * Valid characters are:
   * <br/><br/>
   *
   * Pattern letter: S (millisecond, number of digits = times 'S' number)
   * <br/>
   * Pattern letter: s (second, number of digits = times 's' number)
   * <br/>
   * Pattern letter: m (minute, number of digits = times 'm' number)
   * <br/>
   * Pattern letter: H (hour, number of digits = times 'H' number)
   * <br/>
   * Pattern letter: D (days, formatted with the "interval.days" resource)
   */
  public IntervalFormat(String pattern, Locale locale) {
    this.pattern         = pattern;
    this.integerFormat   = NumberFormat.getIntegerInstance(locale);
    this.integerPosition = new FieldPosition(NumberFormat.INTEGER_FIELD);
    this.bundle          = ResourceBundle.getBundle("core", locale);
  }

  /**
   * Worked example: 90061001 ms is 1 day, 1 h, 1 min, 1 s and 1 ms, so "HH:mm:ss.SSS" gives
   * "01:01:01.001". Days are unbounded, and hours wrap at 24. Pattern characters other than D, H,
   * m, s and S are copied as they are, with no quoting.
   */
  public String format(long duration) {
    int length = pattern.length();
    StringBuffer result = new StringBuffer(32);

    for(int i = 0; i < length; ) {
      char c = pattern.charAt(i);

      switch(c) {
        case 'S':
          i = format(toMilliseconds(duration), result, i, length, 'S');
          break;
        case 's' :
          i = format(toSeconds(duration),      result, i, length, 's');
          break;
        case 'm' :
          i = format(toMinutes(duration),      result, i, length, 'm');
          break;
        case 'H' :
          i = format(toHours(duration),        result, i, length, 'H');
          break;
        case 'D' :
          // Each D consumes one pattern character, so "DD" writes the days text twice.
          i = format(toDays(duration),         result, i);
          break;
        default  :
          i++;
          result.append(c);
          break;
      }
    }

    return result.toString();
  }

  protected int format(long duration, StringBuffer result, int i) {
    // The "core" bundle must define "interval.days"; otherwise getString throws
    // MissingResourceException.
    final String pattern = bundle.getString("interval.days");
    String formatted = MessageFormat.format(pattern, duration);
    result.append(formatted);
    return i + 1;
  }

  private int format(long value, StringBuffer buffer, int i, int length, char c) {
    int count = 0;

    // The run length of the letter sets the minimum digit count: "HH" pads 5 to "05", while a
    // value wider than the run is not truncated.
    while(i < length && pattern.charAt(i) == c) {
      i++;
      count++;
    }

    // The shared NumberFormat is reconfigured on each call, so one instance must not be used by
    // several threads at once.
    integerFormat.setMinimumIntegerDigits(count);
    integerFormat.format(value, buffer, integerPosition);

    return i;
  }

  private static long toDays(long duration) {
    return duration / 86400000L;
  }

  private static long toHours(long duration) {
    return (duration / 3600000L) % 24L;
  }

  private static long toMinutes(long duration) {
    return (duration / 60000L) % 60L;
  }

  private static long toSeconds(long duration) {
    return (duration / 1000L) % 60L;
  }

  private static long toMilliseconds(long duration) {
    // A negative duration yields negative components.
    return duration % 1000L;
  }

  public static IntervalFormat getInstance(Locale locale) {
    return new IntervalFormat(locale);
  }

  public static IntervalFormat getInstance(String pattern, Locale locale) {
    return new IntervalFormat(pattern, locale);
  }
}
