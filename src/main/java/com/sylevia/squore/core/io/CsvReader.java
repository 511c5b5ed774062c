/*
 * Reads separator-delimited lines one at a time and splits each into an array of fields, with no
 * handling of quotes. read returns null at the end of input, which is how readAll knows to stop.
 */
package com.sylevia.squore.core.io;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helper class to read CSV files
 * Lines are split on the separator; no quoting or escaping is handled.
 */
public class CsvReader implements Closeable {
    private final Pattern splitter;
    private final BufferedReader reader;

    public CsvReader(final InputStream inStream, final char separator) {
        // Bytes from the stream are decoded as UTF-8.
        this(newBufferedReader(inStream), separator);
    }

    public CsvReader(final BufferedReader reader, final char separator) {
        // The separator is matched literally, even if it is a regex metacharacter.
        splitter = Pattern.compile(Pattern.quote(Character.toString(separator)));
        this.reader = reader;
    }

    private static BufferedReader newBufferedReader(final InputStream inStream) {
        final Reader reader = new InputStreamReader(inStream, StandardCharsets.UTF_8);
        return new BufferedReader(reader);
    }

    public String[] read() throws IOException {
        String[] data = null;
        final String nextLine = reader.readLine();
        if (nextLine != null) {
            // The -1 limit keeps trailing empty fields, so with ';' the line a;; gives three
            // fields and an empty line gives one empty field.
            data = splitter.split(nextLine, -1);
        }
        return data;
    }

    public List<String[]> readAll() throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String[] data = read(); data != null; data = read()) {
            lines.add(data);
        }
        return lines;
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped reader, and with it the stream that was passed in.
        reader.close();
    }
}
