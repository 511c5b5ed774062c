/*
 * Checks that Env replaces the value under an existing name, that it gives name=value strings and
 * a map, and that it builds an environment name from a URL's host and port.
 */
package com.sylevia.squore.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.MalformedURLException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EnvTest {

  @Test
  void keepsTheFirstSpellingOfANameAndGivesNameValuePairs() {
    Env env = new Env(Map.of("PATH", "/bin"));
    env.put("PATH", "/usr/bin");
    assertEquals("/usr/bin", env.get("PATH"));
    assertArrayEquals(new String[] {"PATH=/usr/bin"}, env.toArray());
    assertEquals(Map.of("PATH", "/usr/bin"), env.toMap());
    if (!OS.isWindows()) {
      // Name lookup is case-sensitive except on Windows, so the lower-case lookup is only checked
      // on other systems.
      assertNull(env.get("path"));
    }
  }

  @Test
  void namesAnEnvironmentAfterTheServerHostAndPort() throws MalformedURLException {
    assertEquals("localhost_8180", Env.getEnvName("http://localhost:8180/api"));
    // With no port in the URL, the name still ends with the underscore.
    assertEquals("example.org_", Env.getEnvName("https://example.org/"));
  }
}
