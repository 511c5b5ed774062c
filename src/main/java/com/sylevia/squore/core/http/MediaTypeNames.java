/*
 * Holds the media-type strings used by the server and a few helpers around them. The versioned
 * vendor types are built by concatenation, so SUBTYPE_V2_JSON reads vnd.squore.app-v2+json and
 * JSON_V2 puts application/ in front of it. The parsing helpers hand the splitting on '/', '+' and
 * ';' to Strings, and isCompatible chains them to match one type against another. getContentType
 * maps a file name to a type through its lowercased extension and falls back to text/plain.
 */
package com.sylevia.squore.core.http;

import com.sylevia.squore.core.util.Strings;

/**
 * Media Types for Squore
 */
public final class MediaTypeNames {
    private MediaTypeNames() {
        // Utility class not to be instantiated.
    }

    // List of existing API versions
    public static final Integer V1 = 1;
    public static final Integer V2 = 2;
    public static final Integer V3 = 3;
    public static final Integer LATEST = V3;
    /**
     * Built from the named constants, so it holds 1, 2 and 3 and follows LATEST if that is moved.
     */
    public static final Integer[] API_VERSIONS = new Integer[] { V1, V2, LATEST };

    // Syntax for Squore-specific media types
    public static final String APPLICATION = "application/";
    public static final String PREFIX_SQUORE_HEADER = "vnd.squore.app";
    public static final String VERSION_PREFIX = "-v";

    public static final String TYPE_LINKS = "+links";
    public static final String SUFFIX_JSON = "json";

    public static final String TYPE_JSON = "+" + SUFFIX_JSON;
    public static final String JSON = APPLICATION + SUFFIX_JSON; // application/json
    /**
     * Versionless vendor type: application/vnd.squore.app-latest+json.
     */
    public static final String JSON_LATEST = APPLICATION + PREFIX_SQUORE_HEADER + "-latest" + TYPE_JSON;

    // Media types per API version
    public static final String SUBTYPE_V1 = PREFIX_SQUORE_HEADER + VERSION_PREFIX + "1";
    public static final String SUBTYPE_V1_JSON = SUBTYPE_V1 + TYPE_JSON;
    public static final String SUBTYPE_V2 = PREFIX_SQUORE_HEADER + VERSION_PREFIX + "2";
    public static final String SUBTYPE_V2_JSON = SUBTYPE_V2 + TYPE_JSON;
    public static final String SUBTYPE_V3 = PREFIX_SQUORE_HEADER + VERSION_PREFIX + "3";
    public static final String SUBTYPE_V3_JSON = SUBTYPE_V3 + TYPE_JSON;

    public static final String JSON_V1 = APPLICATION + SUBTYPE_V1_JSON;
    public static final String JSON_V2 = APPLICATION + SUBTYPE_V2_JSON;
    public static final String JSON_V3 = APPLICATION + SUBTYPE_V3_JSON;

    /**
     * Links come before the format suffix: vnd.squore.app-v2+links+json.
     */
    public static final String SUBTYPE_V2_LINKS_JSON = SUBTYPE_V2 + TYPE_LINKS + TYPE_JSON;
    public static final String JSON_LINKS_V2 = APPLICATION + SUBTYPE_V2_LINKS_JSON;

    // Other media types
    public static final String TEXT = "text/plain";
    public static final String XML = "application/xml";
    public static final String ZIP = "application/zip";

    public static final String JAR = "application/java-archive";

    public static final String TAR = "application/x-tar";

    public static final String PNG = "image/x-png";
    public static final String JPEG = "image/jpeg";
    public static final String SVG = "image/svg+xml";

    public static final String HTML = "text/html";
    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    public static final String PDF = "application/pdf";

    public static final String LIC = "application/lic";

    public static final String P7S = "application/x-pkcs7-signature";

    public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    public static final String WILDCARD = "*/*";
    public static final String STREAM = "application/octet-stream";

    public static final String TYPE_SARIF_210 = "sarif-2.1.0+json";
    public static final String SARIF_210 = APPLICATION+TYPE_SARIF_210;

    public static String getSubType(final String type) {
        return Strings.removeBeforeChar(type, '/');
    }

    /**
     * With suffixOnly set, the sub-type is passed through getSuffix; a null sub-type is returned
     * as is instead of being passed on.
     */
    public static String getSubType(final String type, final boolean suffixOnly) {
        final String subType = getSubType(type);
        return (suffixOnly && subType != null) ? getSuffix(subType) : subType;
    }

    public static String getSuffix(final String subType) {
        return Strings.removeBeforeChar(subType, '+');
    }

    public static String getMainType(final String type) {
        return Strings.removeAfterChar(type, '/');
    }

    /**
     * Package-private; cuts the type at ';' through Strings.removeAfterChar so that parameters
     * such as a charset stay out of isCompatible's comparisons.
     */
    static String removeOptions(final String mediaType) {
        return Strings.removeAfterChar(mediaType, ';');
    }

    /**
     * Builds the same strings as the constants for any version: version 2 with links gives
     * vnd.squore.app-v2+links+json, and version 3 without links gives vnd.squore.app-v3+json.
     */
    public static String getSquoreSubTypes(final int version, final boolean links) {
        return PREFIX_SQUORE_HEADER + VERSION_PREFIX + version + (links ? TYPE_LINKS : "") + TYPE_JSON;
    }

    public static String getSquoreTypes(final int version, final boolean links) {
        return APPLICATION + getSquoreSubTypes(version, links);
    }

    public static boolean isCompatible(final String type1, final String type2) {
        boolean isCompatible = false;
        // Both null match; when exactly one is null, no branch runs and the result stays false.
        if (type1 == null && type2 == null) {
            // Two null types are considered compatible.
            isCompatible = true;
        } else if (type1 != null && type2 != null) {
            String mediaType1 = removeOptions(type1);
            String mediaType2 = removeOptions(type2);

            // Trimming and lowercasing come after the options are stripped, so spaces left before
            // ';' and letter case do not block a match.
            mediaType1 = mediaType1.trim().toLowerCase();
            mediaType2 = mediaType2.trim().toLowerCase();

            if (mediaType1.equals(mediaType2)) {
                isCompatible = true;
            } else if (mediaType1.equals(WILDCARD) || mediaType2.equals(WILDCARD)) {
                isCompatible = true;
            } else {
                final String mainType1 = getMainType(mediaType1);
                final String mainType2 = getMainType(mediaType2);
                // Different main types never match. Within one main type only the suffix-only
                // sub-types are compared, and a '*' sub-type on either side matches.
                if (mainType1.equals(mainType2)) {
                    final String subType1 = getSubType(mediaType1, true);
                    final String subType2 = getSubType(mediaType2, true);
                    if (subType1.equals(subType2)) {
                        isCompatible = true;
                    } else if (subType1.equals("*") || subType2.equals("*")) {
                        isCompatible = true;
                    }
                }
            }
        }
        return isCompatible;
    }

    public static String getContentType(final String filename) {
        String contentType = null;
        // Null or empty names yield null, while unknown extensions yield text/plain.
        if (Strings.isNotNullOrEmpty(filename)) {
            final String extension = getFileExtension(filename);
            contentType = getContentTypeFromExtension(extension);
        }
        return contentType;
    }

    private static String getFileExtension(final String filename) {
        String extension = "";
        // Uses the last dot. A name with no dot, or with only a leading one such as .profile,
        // keeps the empty extension and so maps to text/plain.
        final int i = filename.lastIndexOf('.');
        if (i > 0) {
            final String lowerCaseFilename = filename.toLowerCase();
            // Two-part archive extensions are checked on the whole name first, because the last
            // dot alone would give only gz or xz; for report.TAR.GZ the last six lowercased
            // characters are tar.gz.
            if (lowerCaseFilename.endsWith(".tar.gz") || lowerCaseFilename.endsWith(".tar.xz")) {
                extension = lowerCaseFilename.substring(lowerCaseFilename.length() - 6);
            } else {
                extension = lowerCaseFilename.substring(i + 1);
            }
        }
        return extension;
    }

    /**
     * The extension must be lowercase and have no leading dot, as getFileExtension returns it. A
     * null extension makes the switch throw NullPointerException, and anything not listed,
     * including the empty string, gives TEXT.
     */
    public static String getContentTypeFromExtension(final String extension) {
        String contentType;
        switch (extension) {
            case "tar.gz": case "tar.xz": contentType = TAR; break;
            case "jar": contentType = JAR; break;
            case "zip": contentType = ZIP; break;
            case "json": contentType = JSON; break;
            case "xml": contentType = XML; break;
            case "png": contentType = PNG; break;
            case "jpg": case "jpeg": contentType = JPEG; break;
            case "svg": contentType = SVG; break;
            case "html": case "htm": contentType = HTML; break;
            case "pdf": contentType = PDF; break;
            case "p7s": contentType = P7S; break;
            case "lic": contentType = LIC; break;
            default: contentType = TEXT;
        }
        return contentType;
    }
}
