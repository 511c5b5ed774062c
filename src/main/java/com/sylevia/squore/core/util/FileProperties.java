/*
 * Properties that remember the file they were last loaded from through load(File).
 */
package com.sylevia.squore.core.util;

import com.sylevia.squore.core.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileProperties extends Properties{
  private static final long serialVersionUID = 1L;
  /** Contain the associated properties file, can be null */
  private File file;

  public void load(File file) throws IOException {
    // Recorded before reading, so getFile returns it even if loading fails; loading from a stream
    // leaves it unchanged.
    this.file = file;
    try ( InputStream is = FileUtils.getFileInputStream(file) ){
      load(is);
    }
  }

  public File getFile() {
    return file;
  }
}
