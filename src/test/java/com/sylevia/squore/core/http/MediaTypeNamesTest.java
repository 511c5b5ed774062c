/*
 * Checks MediaTypeNames on media type strings: matching with parameters, wildcards and squore
 * types, splitting a type into its parts, and choosing a type from a file name.
 */
package com.sylevia.squore.core.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MediaTypeNamesTest {

  @Test
  void matchesTypesBySuffixWildcardAndOptions() {
    // Plain application/json is compatible with the squore types built for version 2.
    assertTrue(MediaTypeNames.isCompatible("application/json", MediaTypeNames.getSquoreTypes(2, true)));
    // Parameters after ';' are left out of the match.
    assertTrue(MediaTypeNames.isCompatible("text/plain; charset=UTF-8", "text/plain"));
    assertTrue(MediaTypeNames.isCompatible("image/png", "image/*"));
    assertTrue(MediaTypeNames.isCompatible("*/*", "application/zip"));
    assertFalse(MediaTypeNames.isCompatible("text/html", "application/json"));
    // A null type matches nothing.
    assertFalse(MediaTypeNames.isCompatible(null, "text/plain"));
  }

  @Test
  void splitsATypeIntoItsParts() {
    assertEquals("application", MediaTypeNames.getMainType("application/vnd.squore.app-v2+links+json"));
    // With true, the subtype is the part after the last '+'.
    assertEquals("json", MediaTypeNames.getSubType("application/vnd.squore.app-v2+links+json", true));
    assertEquals("vnd.squore.app-v2+links+json", MediaTypeNames.getSquoreSubTypes(2, true));
  }

  @Test
  void guessesTheContentTypeFromTheFileName() {
    assertEquals(MediaTypeNames.TAR, MediaTypeNames.getContentType("A.TAR.GZ"));
    assertEquals(MediaTypeNames.JSON, MediaTypeNames.getContentType("data.json"));
    // A name that is only ".json" gives TEXT, not JSON.
    assertEquals(MediaTypeNames.TEXT, MediaTypeNames.getContentType(".json"));
    // An empty name gives no type at all.
    assertNull(MediaTypeNames.getContentType(""));
  }
}
