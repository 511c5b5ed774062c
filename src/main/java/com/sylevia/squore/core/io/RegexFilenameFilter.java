package com.sylevia.squore.core.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * RegexFilenameFilter.
 * 
 */
public class RegexFilenameFilter implements FilenameFilter {

  private final Pattern pattern;

  /**
   * Constructor.
   * 
   * @param regex is the regex
   */
  public RegexFilenameFilter(String regex) {

    pattern = Pattern.compile(regex);
  }

  /**
   * Constructor to filter on base and extension.
   * 
   * @param base is the base of the file name (aka what comes before ext). May be {@code null}.
   * @param ext is the file extension (aka what comes after base). May be {@code null}.
   */
  public RegexFilenameFilter(String base, String ext) {

    String match = "^";
    match += (base == null ? ".*" : base);
    // base and ext are inserted as regex fragments without escaping: base "a.b" with ext "txt"
    // gives ^a.b\.txt$. A null ext drops the dot requirement.
    match += (ext == null ? "$" : "\\." + ext + "$");
    pattern = Pattern.compile(match);
  }

  @Override
  public boolean accept(File dir, String name) {

    // matches() requires the whole name to match; dir is ignored.
    return pattern.matcher(name).matches();
  }

}
