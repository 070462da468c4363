/*
 * Saves a language code in the app's unnamed private preferences and applies it by changing the
 * default locale and the resources configuration. setSelectedLanguageCode only saves the code;
 * setAppLocaleToSelected must run afterwards for the change to show, as the dialog controller
 * does.
 */
package com.lorlavan.alvatia.Localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the chosen language code and applies it to the app's resources.
 */
public class LocalizationModel {

    private static final String LANGUAGE_CODE_KEY = "language_code";
    private final Context context;
    private final SharedPreferences preferences;

    public LocalizationModel(Context context) {
        this.context = context;
        // A null name opens the same store that Utility opens, so the language key sits beside the
        // app's flags.
        preferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    public void setSelectedLanguageCode(String languageCode) {
        // commit writes synchronously, so a setAppLocaleToSelected called right after reads the
        // new code.
        preferences.edit().putString(LANGUAGE_CODE_KEY, languageCode).commit();
    }

    /**
     * Applies the saved language; with none saved the device locale stays.
     */
    public void setAppLocaleToSelected() {
        String languageCode = preferences.getString(LANGUAGE_CODE_KEY, null);
        if (languageCode == null) {
            return;
        }
        // The code is used as the language only; for example, "fr" gives a locale with no country.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
