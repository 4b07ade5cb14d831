/*
 * Lists the supported languages with their two-letter codes and sets Romanian as the default for
 * both the application and the API.
 */
package com.lanvonix.db.models;

import java.util.Arrays;

public class LanguageModel {

    public static final Language DEFAULT_APPLICATION_LANGUAGE = Language.ROMANIAN;
    /**
     * Kept as its own constant; it is also ROMANIAN.
     */
    public static final Language DEFAULT_API_LANGUAGE = Language.ROMANIAN;

    /**
     * Languages the application supports, by ISO 639-1 code.
     */
    public enum Language {
        ROMANIAN("ro");

        private final String isoCode;

        Language(String isoCode) {
            this.isoCode = isoCode;
        }

        public String getIsoCode() {
            return isoCode;
        }

        /**
         * Matches ignoring case; null or an unknown code gives null.
         */
        public static Language getByIsoCode(String isoCode) {
            for (Language language : values()) {
                // equalsIgnoreCase is called on the constant's code, so a null argument fails the
                // match rather than throwing. Example: "RO" gives ROMANIAN.
                if (language.getIsoCode().equalsIgnoreCase(isoCode)) {
                    return language;
                }
            }
            return null;
        }

        public static boolean contains(Language language) {
            // True for every constant and false only for null, since values() holds all of them.
            return Arrays.asList(values()).contains(language);
        }
    }
}
