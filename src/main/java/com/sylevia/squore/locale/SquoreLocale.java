/*
 * Keeps the JVM default locale when its language, or language and country, matches a supported
 * locale, and otherwise sets it to English; a matching fr_CA stays fr_CA rather than becoming
 * French.
 */
package com.sylevia.squore.locale;

import java.util.Arrays;
import java.util.Locale;

public class SquoreLocale {

    /**
     * Both entries have an empty country, so only the language-only fallback can match them.
     */
    private static final Locale[] SUPPORTED_LOCALES = {
            Locale.ENGLISH,
            Locale.FRENCH
    };

    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    public static void setDefaultIfCurrentLocaleIsNotSupported() {
        Locale systemLocale = Locale.getDefault();
        Locale supportedLocale = searchInSupportedLocales(systemLocale);
        if(supportedLocale == null) {
            // For example, de_DE fails both searches and the JVM-wide default becomes English.
            Locale.setDefault(DEFAULT_LOCALE);
        }
    }

    private static Locale searchInSupportedLocales(Locale systemLocale) {
        String searchLanguage = systemLocale.getLanguage();
        String searchCountry = systemLocale.getCountry();
        Locale supportedLocale = searchInSupportedLocalesWithLanguageAndCountry(searchLanguage, searchCountry);
        if (supportedLocale == null) {
            // fall back to a language-only match
            supportedLocale = searchInSupportedLocalesWithLanguageAndCountry(searchLanguage, null);
        }
        return supportedLocale;
    }

    private static Locale searchInSupportedLocalesWithLanguageAndCountry(String searchLanguage, String searchCountry) {
        String nonnullSearchLanguage = searchLanguage == null ? "" : searchLanguage;
        String nonnullSearchCountry = searchCountry == null ? "" : searchCountry;

        // Requires exact equality of both fields and returns the first match in array order, or
        // null.
        return Arrays.stream(SUPPORTED_LOCALES)
                .filter(supportedLocale -> nonnullSearchLanguage.equals(supportedLocale.getLanguage()) &&
                        nonnullSearchCountry.equals(supportedLocale.getCountry()))
                .findFirst()
                .orElse(null);
    }
}
