/*
 * Supported digests; name holds the algorithm string passed to MessageDigest.getInstance.
 */
package com.sylevia.squore.core.util;

public enum DigestAlgo {
  MD5("MD5"),
  SHA_1("SHA-1"),
  ;

  final String name;

  DigestAlgo(String name) {
    this.name = name;
  }
}
