/*
 * Computes summary statistics over int arrays. min, max, median, percentile and below read
 * positions directly, so they assume ascending order, and min, max, median and percentile throw on
 * an empty array.
 */
package com.sylevia.squore.core.util;

import java.util.Arrays;
import java.util.stream.IntStream;

public class ArrayMath {

  private ArrayMath() {}

  public static int min(int[] a) {
     return a[0];
  }
  
  public static int max(int[] a) {
     return a[a.length - 1];
  }
  
  public static double average(int[] a) {
    long sum = 0;
    for(int i = 0; i < a.length; i++) {
      sum = sum + a[i];
    }
    // An empty array gives 0.0 / 0 here, so NaN rather than an exception.
    return (double) sum / a.length;
  }  

  
  public static double stddev(int[] a) {
    double avg = average(a);
    double result = 0.0;
    
    for(int i = 0; i < a.length; i++) {
      result = result + (a[i] - avg) * (a[i] - avg);
    }
    
    // Population deviation: the sum of squares is divided by n, not n - 1.
    return Math.sqrt(result / a.length);
  }
  
  public static double median(int[] a) {
    // For length 4, pos is 1 and the mean of a[1] and a[2] is taken; for length 5, pos is 2, the
    // middle element.
    int pos = (a.length - 1) / 2;
    double result;
    if (a.length % 2 == 0)
      result = (a[pos] + a[pos + 1]) / 2.0;
     else {
      result = a[pos];
    }    
    
    return result;
  }

  public static double percentile(int[] a, double p) {
    // Interpolates linearly between neighbours: with 5 elements and p = 0.3, 0.3 * 4 = 1.2 gives
    // pos 1 and diff 0.2, so 0.8 * a[1] + 0.2 * a[2].
    int pos = (int) Math.floor(p * (a.length - 1));
    double diff = p * (a.length - 1) - Math.floor(p * (a.length - 1));
    double result;
    
    // p = 1 lands on the last index, which has no right neighbour.
    if(pos == a.length - 1) {
      result = a[a.length - 1];
    }
    else {
      result = a[pos] * (1 - diff) + a[pos + 1] * diff; 
    }

    return result;
  }
  
  public static int below(int[] a, int v) {
    int pos = Arrays.binarySearch(a, v);
    
    if(pos < 0) {
      // When v is absent, binarySearch returned -(insertion point) - 1, and the insertion point is
      // the count of smaller elements.
      pos = - (1 + pos);
    }
    else {
      // When v is present, walks left past equal entries: for [1,3,3,5] and v = 3 this stops at 0,
      // and the increment gives 1.
      while(pos >= 0 && a[pos] == v) {
        pos--;
      }

      pos++;
    }
    
    return pos;
  }

  public static int findFirstElement(double[] t, int target) {
    // Compares each double exactly to the int target and returns t.length when none matches.
    return IntStream.range(0, t.length).filter(i -> target == t[i]).findFirst().orElse(t.length);
  }
}
