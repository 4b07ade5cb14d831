package com.lanvonix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.lanvonix.db.models.LanguageModel;

import java.util.Locale;

import timber.log.Timber;

/**
 * Language loading and saving/retrieving utilities.
 */
public final class LanguageUtils {

    /** Shared prefs key for the saved application language */
    public static final String PREFS_KEY_APPLICATION_LANGUAGE = "com.lanvonix.PREFS_KEY_APPLICATION_LANGUAGE";

    /** Private constructor prevents instantiation */
    private LanguageUtils() {
    }

    /**
     * Used to save the application language.
     *
     * @param context  Current {@link Context}.
     * @param language {@link LanguageModel.Language} to be saved.
     * @return true if the language was saved, false if the language is the same as the current one or an error occurred.
     */
    public static boolean saveApplicationLanguage(Context context, LanguageModel.Language language) {
        // Returns false without writing when the saved language already equals language. language
        // must be non-null, since its ISO code is stored.
        if (context == null) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        LanguageModel.Language previousLanguage =
                LanguageModel.Language.getByIsoCode(prefs.getString(PREFS_KEY_APPLICATION_LANGUAGE, null));
        if (previousLanguage != null && previousLanguage.equals(language)) return false;
        SharedPreferences.Editor editor = prefs.edit();
        // Lowercased with Locale.US so the stored code does not depend on the device locale, for
        // example the Turkish dotless i.
        editor.putString(PREFS_KEY_APPLICATION_LANGUAGE, language.getIsoCode().toLowerCase(Locale.US));
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Determines the application language saved.
     *
     * @param context Current {@link Context}.
     * @return Saved language.
     */
    public static LanguageModel.Language getSavedApplicationLanguage(Context context) {
        if (context == null) return LanguageModel.DEFAULT_APPLICATION_LANGUAGE;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        LanguageModel.Language language =
                LanguageModel.Language.getByIsoCode(prefs.getString(PREFS_KEY_APPLICATION_LANGUAGE,
                        LanguageModel.DEFAULT_APPLICATION_LANGUAGE.getIsoCode().toLowerCase(Locale.US)));
        // Unknown or unsupported saved codes fall back to DEFAULT_APPLICATION_LANGUAGE.
        return language == null || !LanguageModel.Language.contains(language) ? LanguageModel.DEFAULT_APPLICATION_LANGUAGE : language;
    }

    /**
     * Loads the saved application language.
     *
     * @param context Current {@link Context}.
     */
    public static boolean loadApplicationLanguage(Context context) {
        if (context == null) return false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            LanguageModel.Language language =
                    LanguageModel.Language.getByIsoCode(prefs.getString(PREFS_KEY_APPLICATION_LANGUAGE, null));
            if (language == null || !LanguageModel.Language.contains(language))
                language = LanguageModel.DEFAULT_APPLICATION_LANGUAGE;
            Resources res = context.getResources();
            Locale lc = new Locale(language.getIsoCode().toLowerCase(Locale.US));
            // Sets both the JVM default locale and this Context's resource configuration. Strings
            // resolved before this call keep the old language.
            Locale.setDefault(lc);
            Configuration conf = res.getConfiguration();
            conf.locale = lc;
            res.updateConfiguration(conf, res.getDisplayMetrics());
            return true;
        } catch (Exception e) {
            // Any failure is logged and reported as false. Settings applied before the failure
            // stay applied.
            Timber.e(e, null);
            return false;
        }
    }

    /**
     * Returns the language used by the server for API calls.
     *
     * @return {@link LanguageModel.Language}
     */
    public static LanguageModel.Language getAPILanguage() {
        // This does not depend on the saved application language.
        return LanguageModel.DEFAULT_API_LANGUAGE;
    }
}
