/*
 * Holds environment variables keyed by name. Names match case-insensitively when the OS name
 * starts with "Windows" and exactly elsewhere. Each EnvKey keeps the spelling it was given plus a
 * comparison key, uppercased in the default locale on Windows, and equality uses only the
 * comparison key. toArray prints NAME=value with the stored spelling, while toMap uses the
 * comparison key.
 */
package com.sylevia.squore.core.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Env {

  private final boolean caseSensitive = !System.getProperty("os.name").startsWith("Windows");
  private final Map<EnvKey,String> env = new HashMap<EnvKey,String>();

  public Env() {
  }

  public Env(Map<String, String> env) {
    for(Map.Entry<String,String> e : env.entrySet()) {
      this.env.put(new EnvKey(e.getKey()), e.getValue());
    }
  }

  public String put(String name, String value) {
    // On Windows, putting "path" after "PATH" replaces the value, but the HashMap keeps the first
    // key object, so toArray still prints "PATH".
    return env.put(new EnvKey(name), value);
  }

  public String get(String name) {
    return env.get(new EnvKey(name));
  }

  public String[] toArray() {
    int i = 0;
    String[] result = new String[env.size()];

    for(Map.Entry<EnvKey,String> e : env.entrySet()) {
      result[i++] = e.getKey().name() + "=" + e.getValue();
    }

    return result;
  }

  public Map<String, String> toMap() {
    Map<String, String> result = new HashMap<String, String>();

    for(Map.Entry<EnvKey,String> e : env.entrySet()) {
      result.put(e.getKey().key, e.getValue());
    }

    return result;
  }

  /**
   * Inner rather than static, so the constructor can read the outer caseSensitive flag.
   */
  private final class EnvKey {

    private final String name;
    private final String key;

    public EnvKey(String name) {
      this.name = name;

      if(caseSensitive) {
        this.key = name;
      } else {
        this.key = name.toUpperCase(Locale.getDefault());
      }
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((key == null) ? 0 : key.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      EnvKey other = (EnvKey) obj;
      if (key == null) {
        if (other.key != null) {
          return false;
        }
      } else if (!key.equals(other.key)) {
        return false;
      }
      return true;
    }

    public String name() {
      return name;
    }
  }

  public static String getEnvName(String serverUrl) throws MalformedURLException {
    URL url = new URL(serverUrl);
    final String host = url.getHost();
    final String port = url.getPort() == -1? "": ""+url.getPort();

    return host + "_" + port;
  }
}
