/*
 * True only when the whole string is a lowercase scheme of letters, '-' or '+', then "://", then
 * anything.
 */
package com.sylevia.squore.core.util;

import java.util.regex.Pattern;

public final class NetworkUtils {

    private static final Pattern uri = Pattern.compile("[a-z-+]+://.*");

    private NetworkUtils() {
    }

    public static boolean isUri(String s) {
        return uri.matcher(s).matches();
    }
}
