/*
 * Lists the supported countries with their two-letter codes and picks Romania as the default.
 */
package com.lanvonix.db.models;

import java.util.Arrays;

public class CountryModel {

    /**
     * ROMANIA, the one constant of Country.
     */
    public static final Country DEFAULT_APPLICATION_COUNTRY = Country.ROMANIA;

    /**
     * Countries the application supports, by ISO 3166 alpha-2 code.
     */
    public enum Country {
        ROMANIA("RO");

        private final String isoCode;

        Country(String isoCode) {
            this.isoCode = isoCode;
        }

        public String getIsoCode() {
            return isoCode;
        }

        /**
         * Matches ignoring case; null or an unknown code gives null.
         */
        public static Country getByIsoCode(String isoCode) {
            for (Country country : values()) {
                // equalsIgnoreCase is called on the constant's code, so a null argument fails the
                // match instead of throwing. Example: "ro" and "RO" both give ROMANIA.
                if (country.getIsoCode().equalsIgnoreCase(isoCode)) {
                    return country;
                }
            }
            return null;
        }

        public static boolean contains(Country country) {
            // True for every constant and false only for null, since values() holds all of them.
            return Arrays.asList(values()).contains(country);
        }
    }
}
