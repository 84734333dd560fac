/*
 * Holds three plus settings (emoji-to-icon, translation provider and language), read once from the
 * private "plusconfig" preferences when the class first loads. It also offers two writers to that
 * same file.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.SharedPreferences;

import org.telegram.messenger.ApplicationLoader;

/**
 * Plus settings kept in "plusconfig": translation settings and the hidden-chats passcode.
 */
public class PlusSettings {

    public static boolean changeEmojiToIcon;
    public static int translationProvider;
    public static String translationLanguage;

    static {
        // The static block runs once, on first use of the class, so
        // ApplicationLoader.applicationContext must already be set by then.
        SharedPreferences preferences = getPreferences();
        changeEmojiToIcon = preferences.getBoolean("changeEmojiToIcon", false);
        translationProvider = preferences.getInt("translationProvider", 0);
        // A null default means no language has been chosen yet.
        translationLanguage = preferences.getString("translationLanguage", null);
    }

    private static SharedPreferences getPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk in the background. The translationProvider field keeps the value read
     * when the class loaded.
     */
    public static void setTranslationProvider(int provider) {
        getPreferences().edit().putInt("translationProvider", provider).apply();
    }

    public static void deleteHiddenPasscode() {
        getPreferences().edit().remove("hiddenPasscode").apply();
    }
}
