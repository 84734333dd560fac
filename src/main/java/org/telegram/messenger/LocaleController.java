/*
 * Process-wide locale holder built once from the first system locale. Its static helpers read
 * strings from resources and format them, or language names, against that locale.
 */
package org.telegram.messenger;

import android.content.res.Configuration;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocaleController {

    public Locale currentLocale;
    public SimpleDateFormat formatterStats;

    private static volatile LocaleController Instance;

    public static LocaleController getInstance() {
        LocaleController localInstance = Instance;
        if (localInstance == null) {
            synchronized (LocaleController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new LocaleController();
                }
            }
        }
        return localInstance;
    }

    public LocaleController() {
        // Read once at construction, so this instance doesn't see a later change of system locale.
        currentLocale = ApplicationLoader.applicationContext.getResources().getConfiguration().getLocales().get(0);
        formatterStats = new SimpleDateFormat("MMM dd yyyy, HH:mm", currentLocale);
    }

    /**
     * The key names the string; the text comes from the app's resources.
     */
    public static String getString(String key, int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        // Formatting uses currentLocale, so numbers in args follow that locale's digits and
        // separators.
        return String.format(getInstance().currentLocale, getString(key, res), args);
    }

    public static String getEnglishString(int res) {
        // The configuration is copied so the app's own resources keep their locale; only the
        // throwaway context reads English.
        Configuration configuration = new Configuration(ApplicationLoader.applicationContext.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return ApplicationLoader.applicationContext.createConfigurationContext(configuration).getString(res);
    }

    /**
     * The name of the language in the current locale, or "" for a code it can't name.
     */
    public static String getLanguageName(String code) {
        // getDisplayLanguage returns the code itself when it has no name for it, and the equality
        // test turns that into "". For example, "de" under an English locale gives German.
        String name = Locale.forLanguageTag(code).getDisplayLanguage(getInstance().currentLocale);
        return name.equalsIgnoreCase(code) ? "" : name;
    }
}
