/*
 * App-wide switches held in static fields and backed by the "mainconfig" preferences file. The
 * static block loads every field once, when the class is first used, with a default for each
 * missing key. Each toggle flips its field and writes it back at once with a synchronous commit,
 * so field and file agree.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedConfig {

    public static boolean inappCamera;
    public static boolean roundCamera16to9;
    public static boolean pauseMusicOnRecord;
    public static boolean smoothKeyboard;
    public static boolean chatBubbles;

    static {
        // Defaults: in-app camera on, 16:9 round video on, pausing music off, smooth keyboard on,
        // bubbles off.
        SharedPreferences preferences = getPreferences();
        inappCamera = preferences.getBoolean("inappCamera", true);
        roundCamera16to9 = preferences.getBoolean("roundCamera16to9", true);
        pauseMusicOnRecord = preferences.getBoolean("pauseMusicOnRecord", false);
        smoothKeyboard = preferences.getBoolean("smoothKeyboard2", true);
        chatBubbles = preferences.getBoolean("chatBubbles", false);
    }

    private static SharedPreferences getPreferences() {
        // The same file UserConfig reads maxAccountCount from.
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    public static void toggleInappCamera() {
        inappCamera = !inappCamera;
        // commit writes on the calling thread and returns only when the write is done.
        getPreferences().edit().putBoolean("inappCamera", inappCamera).commit();
    }

    public static void toggleRoundCamera16to9() {
        roundCamera16to9 = !roundCamera16to9;
        getPreferences().edit().putBoolean("roundCamera16to9", roundCamera16to9).commit();
    }

    public static void togglePauseMusicOnRecord() {
        pauseMusicOnRecord = !pauseMusicOnRecord;
        getPreferences().edit().putBoolean("pauseMusicOnRecord", pauseMusicOnRecord).commit();
    }

    public static void toggleSmoothKeyboard() {
        smoothKeyboard = !smoothKeyboard;
        // Stored under "smoothKeyboard2", the same key the static block reads, not under the
        // field's name.
        getPreferences().edit().putBoolean("smoothKeyboard2", smoothKeyboard).commit();
    }

    public static void toggleChatBubbles() {
        chatBubbles = !chatBubbles;
        getPreferences().edit().putBoolean("chatBubbles", chatBubbles).commit();
    }
}
