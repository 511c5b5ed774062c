/*
 * A MutableLong whose set accepts only 0 to cycle - 1 and whose increment passes the cycle to the
 * inherited resetIf after adding one.
 */
package com.sylevia.squore.core.util;

public class CyclicCounter extends MutableLong {
  private static final long serialVersionUID = 1L;
  private final long cycle;

  public CyclicCounter(long cycle) {
    super();

    if(cycle < 0) {
      throw new IllegalArgumentException();
    }

    this.cycle = cycle;
  }

  @Override
  public void set(long value) {
    // With cycle 0 no value is in range, so set always throws.
    if(value < 0 || value >= cycle) {
      throw new IllegalArgumentException();
    }

    super.set(value);
  }

  @Override
  public void increment() {
    super.increment();
    resetIf(cycle);
  }
}
