/*
 * Callbacks that receive progress from running work: messages, a step's start, value-of-total
 * counts and completion.
 */
package com.sylevia.squore.core.io;

/**
 * Progress listener
 */
public interface ProgressListener {
    public void format(String format, Object... args);

    public void start(String step);

    public void progress(int value, int total);

    public void done(String format, Object... args);

    public void done();
}
