/*
 * Detects and removes the legacy server path segment in server URLs; a string counts as legacy
 * only if java.net.URL accepts it and it contains that segment.
 */
package com.sylevia.squore.credentials.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    public static final String LEGACY_URL_PATH = "/SQuORE_Server";

    public static String stripLegacyURLPath(final String url) {
        String result = url;
        if (isLegacyURLPath(url)) {
            result = url.replace(LEGACY_URL_PATH, "");
        }
        return result;
    }

    public static boolean isLegacyURLPath(final String url) {
        boolean isLegacyUrl = false;
        try {
            checkURL(url);
            isLegacyUrl = url.contains(LEGACY_URL_PATH);
        } catch (MalformedURLException e) {
        }
        return isLegacyUrl;
    }

    private static void checkURL(final String url) throws MalformedURLException {
        new URL(url);
    }
}
