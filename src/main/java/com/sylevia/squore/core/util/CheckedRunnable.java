/*
 * Adapts a throwing lambda to Runnable: run wraps any exception from runThrows, unchecked ones
 * too, in a RuntimeException.
 */
package com.sylevia.squore.core.util;

@FunctionalInterface
public interface CheckedRunnable<E extends Exception> extends Runnable {
  
	void runThrows() throws E;
  
  @Override
  default void run() {
    try {
      runThrows();
    }
    catch(Exception ex) {
      throw new RuntimeException(ex);
    }
  };
}
