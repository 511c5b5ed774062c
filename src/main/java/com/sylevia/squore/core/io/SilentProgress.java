/*
 * Implements every ProgressListener callback with an empty body, so passing it discards all
 * progress reports and keeps no state.
 */
package com.sylevia.squore.core.io;

/**
 * Silent Progress.
 */
public class SilentProgress implements ProgressListener {
    @Override
    public void format(String format, Object... args) {
    }

    @Override
    public void start(String step) {
    }

    @Override
    public void progress(int value, int total) {
    }

    @Override
    public void done(String format, Object... args) {
    }

    @Override
    public void done() {
    }
}
