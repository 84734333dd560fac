/*
 * Keeps one reader per account index, built on first request, and returns the dialog ids from the
 * older store's table as a new list each call. The list is empty when the file is missing, and
 * holds the rows read so far when the open or the query fails.
 */
package org.telegram.ui.Components;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;

/**
 * The older favourites store: the database "favorites" (+ account index above 0) with a table of
 * dialog ids. Only read, by PlusRepository's one-time migration.
 */
public class Favorite {

    private final int currentAccount;
    /**
     * One slot per account index, sized by MAX_ACCOUNT_COUNT; an index outside that range makes
     * getInstance throw ArrayIndexOutOfBoundsException.
     */
    private static volatile Favorite[] Instance = new Favorite[UserConfig.MAX_ACCOUNT_COUNT];

    public static Favorite getInstance(int num) {
        Favorite localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (Favorite.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new Favorite(num);
                }
            }
        }
        return localInstance;
    }

    public Favorite(int num) {
        currentAccount = num;
    }

    public ArrayList<Long> getList() {
        ArrayList<Long> list = new ArrayList<>();
        // Account 0 reads "favorites" and account 2 reads "favorites2". The read-only open never
        // creates the file, and the existence check returns an empty list for a missing store
        // without logging an error.
        File file = ApplicationLoader.applicationContext.getDatabasePath("favorites" + (currentAccount > 0 ? currentAccount : ""));
        if (!file.exists()) {
            return list;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT did FROM favorites", null)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return list;
    }
}
