package com.sylevia.squore.core.http;

/**
 * Extension info for media types.
 * The extension value does not include the leading "dot".
 */
public class MediaExtension {
    /**
     * Matching is exact, so options or different case give null. Unlisted types also give null,
     * and a null argument throws NullPointerException.
     */
    public static String get(final String mediaType) {
        String extension;
        switch (mediaType) {
        case MediaTypeNames.SVG:
            extension = "svg";
            break;
        case MediaTypeNames.PNG:
            extension = "png";
            break;
        case MediaTypeNames.JPEG:
            extension = "jpeg";
            break;
        case MediaTypeNames.JSON:
            extension = "json";
            break;
        default:
            extension = null;
            break;
        }
        return extension;
    }
}
