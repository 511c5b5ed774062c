/*
 * Writes CSV rows cell by cell. Each print call writes one value followed by the separator, or by
 * a line break when isEOL is set, so the last cell of a row must be written with isEOL true.
 * Strings and unlisted objects are quoted with inner quotes doubled, numbers and booleans are
 * written bare, and null leaves an empty cell. Output is buffered in a PrintWriter and reaches the
 * target only on flush or close.
 */
package com.sylevia.squore.core.io;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class to write CSV files
 */
public class CsvWriter implements Closeable, Flushable {
    private final char separator;
    private final PrintWriter writer;

    public CsvWriter(final File out) throws IOException {
        // The separator follows the default locale; see getSeparator.
        this(out.toPath(), getSeparator(Locale.getDefault()));
    }

    public CsvWriter(final Path out, char separator) throws IOException {
        // Files.newOutputStream with no options creates the file or truncates an existing one.
        this(Files.newOutputStream(out), separator);
    }

    public CsvWriter(final OutputStream outStream, char separator) {
        this.separator = separator;
        // No autoflush and the platform default charset. PrintWriter reports write errors only
        // through checkError, never by throwing.
        this.writer = new PrintWriter(outStream);
    }

    protected PrintWriter getWriter() {
        return writer;
    }

    private static char getSeparator(final Locale locale) {
        char result = ',';
        final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        // Locales whose decimal separator is a comma, such as French, get ';' instead of ','.
        if (result == symbols.getDecimalSeparator()) {
            result = ';';
        }
        return result;
    }

    public void printSeparator() {
        printSeparator(false);
    }

    public void printSeparator(final boolean isEOL) {
        if (isEOL) {
            this.println();
        } else {
            writer.print(separator);
        }
    }

    /**
     * Writes an empty cell, which is just a separator.
     */
    public void print() {
        printNull(false);
    }

    public void printNull(final boolean isEOL) {
        printSeparator(isEOL);
    }

    public void print(final boolean b) {
        print(b, false);
    }

    public void print(final boolean b, final boolean isEOL) {
        writer.print(b);
        printSeparator(isEOL);
    }

    public void print(final byte b) {
        print(b, false);
    }

    public void print(final byte b, final boolean isEOL) {
        writer.print(b);
        printSeparator(isEOL);
    }

    public void print(final char c) {
        print(c, false);
    }

    public void print(final char c, final boolean isEOL) {
        writer.print(c);
        printSeparator(isEOL);
    }

    public void print(final double d) {
        print(d, false);
    }

    public void print(final double d, final boolean isEOL) {
        writer.print(d);
        printSeparator(isEOL);
    }

    public void print(final int i) {
        print(i, false);
    }

    public void print(final int i, final boolean isEOL) {
        writer.print(i);
        printSeparator(isEOL);
    }

    public void print(final long l) {
        print(l, false);
    }

    public void print(final long l, final boolean isEOL) {
        writer.print(l);
        printSeparator(isEOL);
    }

    public void print(final Object value) {
        print(value, false);
    }

    public void printAtEOL(final Object value) {
        print(value, true);
    }

    /**
     * Boxed values are unboxed to reach the unquoted primitive overloads. Types not listed here,
     * such as Float or Short, go through toString and are written quoted like text.
     */
    public void print(final Object value, final boolean isEOL) {
        if (value != null) {
            if (value instanceof Boolean) {
                boolean b = (Boolean) value;
                print(b, isEOL);
            } else if (value instanceof Byte) {
                byte b = (Byte) value;
                print(b, isEOL);
            } else if (value instanceof Character) {
                char c = (Character) value;
                print(c, isEOL);
            } else if (value instanceof Double) {
                double d = (Double) value;
                print(d, isEOL);
            } else if (value instanceof Integer) {
                int i = (Integer) value;
                print(i, isEOL);
            } else if (value instanceof Long) {
                long l = (Long) value;
                print(l, isEOL);
            } else if (value instanceof Date) {
                Date date = (Date) value;
                printDate(date, isEOL);
            } else {
                String s = value.toString();
                print(s, isEOL);
            }
        } else {
            printNull(isEOL);
        }
    }

    public void printDate(final Date date, final boolean isEOL) {
        // Dates are written with Date.toString and quoted as text.
        String s = date.toString();
        print(s, isEOL);
    }

    public void print(final String s) {
        print(s, false);
    }

    public void print(final String s, final boolean isEOL) {
        // A null string writes no quotes, only the separator, so it reads back as an empty cell;
        // He said "hi" is written as "He said ""hi""".
        if (s != null) {
            writer.print('"');
            writer.print(escape(s));
            writer.print('"');
        }
        printSeparator(isEOL);
    }

    public void println() {
        writer.println();
    }

    public void println(final char c) {
        writer.println(c);
    }

    /**
     * Unlike the other println overloads, this one writes a separator before the line break.
     */
    public void println(final double d) {
        writer.print(d);
        writer.println(separator);
    }

    public void println(final int i) {
        writer.println(i);
    }

    /**
     * Writes a quoted string as the last cell and ends the line; for null, only the line break is
     * written.
     */
    public void println(final String s) {
        if (s != null) {
            writer.print('"');
            writer.print(escape(s));
            writer.println('"');
        } else {
            writer.println();
        }
    }

    @Override
    public void flush() {
        // Flush stream.
        writer.flush();
    }

    @Override
    public void close() {
        // Close stream.
        writer.close();
    }

    /**
     * Doubles each double quote, which is how CSV keeps a quote inside a quoted cell.
     */
    protected static String escape(final String s) {
        return s.replace("\"", "\"\"");
    }
}
