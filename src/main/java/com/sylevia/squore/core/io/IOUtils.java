package com.sylevia.squore.core.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * IO operations.
 *
 * Note: There are defined methods working with streams and readers.
 */
public class IOUtils {

  /**
   * Chunk size for both the byte copy and the char copy (16 KiB).
   */
  private static final int BUFFER_SIZE = 16384;

  /**
   * Captured once when the class loads.
   */
  private static final String DEFAULT_CHARSET = Charset.defaultCharset().name();

  private IOUtils() {
  }

  /**
   * Copies data from input stream to output stream.
   *
   * @param is Input stream
   * @param os Output stream
   * @throws IOException
   */
  public static void copy(InputStream is, OutputStream os) throws IOException {
    // Neither stream is closed or flushed; the caller owns both. A read may return fewer bytes
    // than the buffer holds, so only c bytes are written.
    byte[] buf = new byte[BUFFER_SIZE];
    int c;
    while ((c = is.read(buf)) != -1) {
      os.write(buf, 0, c);
    }
  }

  public static void copy(Reader input, Writer output) throws IOException {
    char[] buffer = new char[BUFFER_SIZE];
    int c = 0;
    while (-1 != (c = input.read(buffer))) {
      output.write(buffer, 0, c);
    }
  }

  /**
   * Will clone the entire InputStream content into new (ByteArrayInputStream) InputStream.
   *
   * Note: InputStream is copied in memory (no copying to a temporary file).
   *
   * @param is the source InputStream
   * @return a cloned InputStream
   * @throws IOException
   */
  public static InputStream copyOf(InputStream is) throws IOException {
    // The whole stream is held in memory. The source is read to the end but not closed.
    InputStream result = null;
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    try {
      copy(is, os);
      result = new ByteArrayInputStream(os.toByteArray());
    } finally {
      os.close();
    }

    return result;

  }

  /**
   * The whole stream is held in memory. The source is read to the end but not closed.
   */
  public static byte[] toBytes(InputStream is) throws IOException {
    byte[] result = null;
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    try {
      copy(is, os);
      result = os.toByteArray();
    } finally {
      os.close();
    }

    return result;
  }

  public static BufferedReader newBufferedReader(InputStream inStream) {
    return newBufferedReader(inStream, Charset.defaultCharset());
  }

  public static BufferedReader newBufferedReader(InputStream inStream, String charsetName) {
    // An unknown name throws an unchecked exception from Charset.forName, whereas the other
    // String-charset methods here throw UnsupportedEncodingException, an IOException.
    return newBufferedReader(inStream, Charset.forName(charsetName));
  }

  private static BufferedReader newBufferedReader(InputStream inStream, Charset charset) {
    InputStreamReader streamReader = new InputStreamReader(inStream, charset);
    return new BufferedReader(streamReader);
  }

  public static String toString(InputStream is, String charsetName) throws IOException {
    InputStreamReader isr = new InputStreamReader(is, charsetName);
    return IOUtils.toString(isr);
  }

  public static String toString(Reader reader) throws IOException {
    StringWriter sw = new StringWriter();
    copy(reader, sw);
    return sw.toString();
  }

  /**
   * Read lines from a stream.
   *
   * @param is
   * @return a list of lines.
   * @throws IOException
   */
  public static List<String> readLines(InputStream is) throws IOException {
    return readLines(is, DEFAULT_CHARSET);
  }

  /**
   * Read lines from a stream.
   *
   * @param is
   * @param charsetName
   * @return a list of lines.
   * @throws IOException
   */
  public static List<String> readLines(InputStream is, String charsetName) throws IOException {
    InputStreamReader isr = new InputStreamReader(is, charsetName);
    return readLines(isr);
  }

  /**
   * Read lines from a reader.
   *
   * @param reader
   * @return a list of lines.
   * @throws IOException
   */
  public static List<String> readLines(Reader reader) throws IOException {
    BufferedReader br;
    // An existing BufferedReader is reused so that its buffered read-ahead is not hidden inside a
    // second buffer.
    if (reader instanceof BufferedReader) {
      br = (BufferedReader) reader;
    } else {
      br = new BufferedReader(reader);
    }
    List<String> result = new ArrayList<>();
    String line;
    // readLine strips \n, \r or \r\n. A trailing terminator does not add an empty last line.
    while ((line = br.readLine()) != null) {
      result.add(line);
    }
    return result;
  }

  /**
   * Read lines from a stream. The stream is left open.
   *
   * @param is
   * @return a stream of lines.
   * @throws IOException
   */
  public static Stream<String> lines(InputStream is) throws IOException {
    return lines(is, DEFAULT_CHARSET);
  }

  /**
   * Read lines from a stream. The stream is left open.
   *
   * @param is
   * @param charsetName
   * @return a stream of lines.
   * @throws IOException
   */
  public static Stream<String> lines(InputStream is, String charsetName) throws IOException {
    InputStreamReader isr = new InputStreamReader(is, charsetName);
    return lines(isr);
  }

  /**
   * Read lines.
   *
   * @param bytes
   * @param charsetName
   * @return a stream of lines.
   * @throws IOException
   */
  public static Stream<String> lines(byte[] bytes, String charsetName) throws IOException {
    final ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
    return lines(inStream, charsetName);
  }

  /**
   * Read lines from a reader. The reader is left open.
   *
   * @param reader
   * @return a stream of lines.
   */
  public static Stream<String> lines(Reader reader) {
    BufferedReader br;
    if (reader instanceof BufferedReader) {
      br = (BufferedReader) reader;
    } else {
      br = new BufferedReader(reader);
    }
    // The stream is lazy: nothing is read until a terminal operation, so the reader must stay open
    // until then. Read errors surface as UncheckedIOException.
    return br.lines();
  }

  /**
   * Consume (read all) input stream, discarding the data.
   *
   * @param is
   * @throws IOException
   */
  public static void consume(final InputStream is) throws IOException {
    final byte[] bytes = new byte[BUFFER_SIZE];
    // The loop body is empty; reading continues until the end of the stream.
    while (is.read(bytes, 0, bytes.length) != -1) {
    }
  }

  /**
   * This function writes the string specified in the parameter to the output stream specified in parameter.
   *
   * @param data String that is to be written to the output stream
   * @param outputStream Output stream to which the data is aimed at.
   */
  public static void write(String data, OutputStream outputStream) throws IOException {
    // Uses the default charset. The writer is flushed but not closed, so outputStream stays open.
    OutputStreamWriter writer = new OutputStreamWriter(outputStream);
    writer.write(data);
    writer.flush();
  }

  /**
   * Writes newline to output stream.
   */
  public static void newLine(OutputStream outputStream) {
    // Writes the platform line separator. PrintWriter records errors internally instead of
    // throwing, so a failed write goes unreported.
    PrintWriter writer = new PrintWriter(outputStream);
    writer.println();
    writer.flush();
  }

}
