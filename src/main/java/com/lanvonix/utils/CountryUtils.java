package com.lanvonix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvonix.db.models.CountryModel;

import java.util.Locale;

public final class CountryUtils {

    // everything here is static - so only one instance of this
    private CountryUtils() {}

    public static final String PREFS_KEY_APPLICATION_COUNTRY =
            Constants.BASE_PACKAGE_NAME + ".PREFS_KEY_APPLICATION_COUNTRY";

    /**
     * Returns false both when context is null and when the same country is already stored, so
     * false does not by itself mean the write failed. country must not be null.
     */
    public static boolean saveApplicationCountry(Context context, CountryModel.Country country) {

        if (context == null) {
            return false;
        }

        // save country in shared preferences
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        // already saved
        CountryModel.Country previousCountry =
                CountryModel.Country.getByIsoCode(sp.getString(PREFS_KEY_APPLICATION_COUNTRY, null));
        if (previousCountry != null && previousCountry.equals(country)) {
            return false;
        }
        SharedPreferences.Editor sharedPreferencesEditor = sp.edit();
        sharedPreferencesEditor.putString(PREFS_KEY_APPLICATION_COUNTRY,
                country.getIsoCode().toUpperCase(Locale.US));
        return sharedPreferencesEditor.commit(); // I/O call to save changes to disk SYNCHRONOUSLY
    }

    /**
     * Returns the default country when context is null, when nothing is stored, or when the stored
     * code is unknown or unsupported.
     */
    public static CountryModel.Country getSavedApplicationCountry(Context context) {

        if (context == null) {
            return CountryModel.DEFAULT_APPLICATION_COUNTRY;
        }

        // get saved application country from shared preferences
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        CountryModel.Country country = CountryModel.Country.getByIsoCode(sp.getString(PREFS_KEY_APPLICATION_COUNTRY,
                CountryModel.DEFAULT_APPLICATION_COUNTRY.getIsoCode().toUpperCase(Locale.US)));

        // fall back to the default for unknown or unsupported values
        if (country == null || !CountryModel.Country.contains(country)) {
            return CountryModel.DEFAULT_APPLICATION_COUNTRY;
        }

        return country;
    }
}
