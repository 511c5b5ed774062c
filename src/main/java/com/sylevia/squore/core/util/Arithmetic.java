/*
 * Narrows an int to a short, accepting only 0 to Short.MAX_VALUE (32767) and throwing
 * ArithmeticException otherwise; the boxed variant passes null through unchanged.
 */
package com.sylevia.squore.core.util;

public class Arithmetic {
  private Arithmetic() {
  }
  
  public static short toUnsignedShort(int v) {
    if(v >= 0 && v <= Short.MAX_VALUE) {
      return (short) v;
    }

    throw new ArithmeticException();    
  }
  
  public static Short toUnsignedShort(Integer v) {
    final Short s;
    
    if(v != null) {
      if(v < 0 || v > Short.MAX_VALUE) {
        throw new ArithmeticException();
      }

      s = v.shortValue();
    }
    else {
      s = null;
    }
    
    return s;
  }
}
