package com.sylevia.squore.core.comparators;

import com.sylevia.squore.core.util.Strings;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String comparator that split alpha-numeric strings in order to
 * take into account the numbers within the text.
 */
public final class AlphanumericComparator implements Comparator<String> {
    public static final AlphanumericComparator INSTANCE = new AlphanumericComparator();
    /**
     * Each match is either a run of non-digits or a run of digits with its leading zeros kept out
     * of the "number" group, so "007" gives "7" and "000" gives "0".
     */
    private static final Pattern NUMBER_OR_OTHER = Pattern.compile("(?<alpha>\\D+)|0*(?<number>\\d+)");

    private AlphanumericComparator() {
    }

    public static AlphanumericComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(final String s1, final String s2) {
        int compare = 0;
        if (s1 != null && s2 != null) {
            Matcher m1 = NUMBER_OR_OTHER.matcher(s1);
            Matcher m2 = NUMBER_OR_OTHER.matcher(s2);
            // Parts are compared pairwise from the left and the loop stops at the first part that
            // differs.
            while (compare == 0 && m1.find()) {
                if (!m2.find()) {
                    // s1 > s2 because s2 has fewer parts than s1.
                    // e.g. s1 = "ab1" and s2 = "ab"
                    compare = 1;
                } else {
                    String alpha1 = m1.group("alpha");
                    String alpha2 = m2.group("alpha");
                    String number1 = m1.group("number");
                    String number2 = m2.group("number");
                    // Because leading zeros are dropped, "a01" and "a1" compare as equal.
                    if (alpha1 != null && alpha2 != null) {
                        compare = compareString(alpha1, alpha2);
                    } else if (number1 != null && number2 != null) {
                        compare = compareNumber(number1, number2);
                    } else {
                        // One is a number and the other is a string.
                        // We use the specific JVM ordering to decide how to sort both.
                        compare = compareString(s1, s2);
                    }
                }
            }
            // All parts of s1 have been iterated.
            if (compare == 0 && m2.find()) {
                // s1 < s2 because s2 contains more terms than s1
                // e.g. s1 = "ab" and s2 = "ab1"
                compare = -1;
            }
        } else {
            // Null handling is left to Strings.nullSafeStringComparator.
            compare = Strings.nullSafeStringComparator(s1, s2);
        }
        return compare;
    }

    /**
     * Case is ignored first, so "a" sorts before "B"; exact order only settles "a" against "A".
     */
    private int compareString(final String s1, final String s2) {
        // If there is no difference then we consider using the exact string order.
        int compare = s1.compareToIgnoreCase(s2);
        if (compare == 0) {
            compare = s1.compareTo(s2);
        }
        return compare;
    }

    /**
     * Digits are never parsed, so runs of any length cannot overflow. For example "10" against "9"
     * has lengths 2 and 1, giving 1.
     */
    private int compareNumber(final String number1, final String number2) {
        int compare = 0;
        if (!number1.equals(number2)) {
            final int l1 = number1.length();
            final int l2 = number2.length();
            if (l1 == l2) {
                // Leading zeros are stripped, so with the same length
                // the lexicographic order is the numeric order.
                compare = number1.compareTo(number2);
            } else {
                // Otherwise we just compare the length.
                compare = (l1 > l2) ? 1 : -1;
            }
        }
        return compare;
    }
}
