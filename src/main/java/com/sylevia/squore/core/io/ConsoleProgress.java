/*
 * Reports the progress of named steps on the terminal, and writes to System.out when the JVM has
 * no console. Callers use start, then any number of progress calls, then one done. start prints
 * the step name without a newline, progress rewrites that line with a percentage, and done ends it
 * with "done.". The progress flag records whether a percentage was shown, so done can put a comma
 * first.
 */
package com.sylevia.squore.core.io;

import java.io.Console;

public class ConsoleProgress implements ProgressListener {
    private static final Console console = System.console();

    private String step;
    private boolean progress;
    private int verbose;

    public String getStep() {
        return step;
    }

    public int getVerbose() {
        return verbose;
    }

    public void setVerbose(final int verbose) {
        this.verbose = verbose;
    }

    @Override
    public void format(final String format, final Object... args) {
        printf(format, args);
        if (console == null) {
            System.out.flush();
        } else {
            console.flush();
        }
    }

    private void printf(final String format, final Object[] args) {
        if (console == null) {
            System.out.printf(format, args);
        } else {
            console.printf(format, args);
        }
    }


    @Override
    public void start(final String step) {
        this.step = step;
        this.progress = false;
        format("%s: ", step);
    }

    @Override
    public void progress(final int current, final int total) {
        if (verbose > 0 && total > 0 && console != null) {
            // Limit to ~100 progress steps.
            this.progress = true;
            // Limits output to about 100 updates. For a total of 250 the divisor is 2, so every
            // second item prints, and 125/250 shows 50%. The last item, and every item when the
            // total is under 100, always print.
            if (current == total || total < 100 || (current % (total / 100)) == 0) {
                final int percent = 100 * current / total;
                console.printf("\r%s: %3d%% (%d/%d)", step, percent, current, total);
                console.flush();
            }
        }
    }

    @Override
    public void done(final String format, final Object... args) {
        printf(format, args);
        done(true);
    }

    @Override
    public void done() {
        done(progress);
    }

    private void done(final boolean comma) {
        if (console == null) {
            System.out.printf("%s%s\n", comma ? ", " : "", "done.");
        } else {
            console.printf("%s%s\n", (progress || comma) ? ", " : "", "done.");
        }
    }
}
