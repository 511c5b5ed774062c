package com.sylevia.squore.core.util;

import java.io.Serializable;

/**
 * A long value that can be changed in place, for example a counter shared by lambdas.
 */
public class MutableLong implements Serializable {
  private static final long serialVersionUID = 1L;
  private long value;

  public long get() {
    return value;
  }

  public void set(long value) {
    this.value = value;
  }

  public void increment() {
    value++;
  }

  /**
   * Sets the value back to 0 when it has reached the given value.
   */
  public void resetIf(long reached) {
    if (value == reached) {
      value = 0;
    }
  }
}
