/*
 * Holds the app's shared background queue, a restart, and helpers that restore copies of
 * preference and database files. The restore helpers copy a file from a path or the cache dir into
 * the app's shared_prefs or database directory, make the live objects read the copy again, and can
 * delete the source afterwards; restartApp then relaunches the launch screen as a new task.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.telegram.db.PlusRoomDatabase;
import org.telegram.ui.LaunchActivity;

public class Utilities {

    /**
     * The shared background queue; BaseTranslationEngine runs its requests on it.
     */
    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    /**
     * Starts LaunchActivity again as a new task, so the screens read the restored files anew.
     */
    public static void restartApp() {
        Intent intent = new Intent(ApplicationLoader.applicationContext, LaunchActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the existing activities, so only the new launch
        // screen remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ApplicationLoader.applicationContext.startActivity(intent);
    }

    /**
     * Copies the file at path into shared_prefs as prefName and returns the copy, or null.
     */
    public static File savePrefFromSD(String path, String prefName) {
        // A missing source or a failed copy gives null.
        return copyToPrefs(new File(path), prefName) ? getPrefFile(prefName) : null;
    }

    /**
     * Copies cacheName from the cache dir into shared_prefs as prefName.
     */
    public static boolean loadPrefFromCache(String cacheName, String prefName, boolean deleteCache) {
        File cacheFile = new File(ApplicationLoader.applicationContext.getCacheDir(), cacheName);
        boolean done = copyToPrefs(cacheFile, prefName);
        // The cache copy is deleted only after a successful copy, so a failed restore leaves it in
        // place.
        if (done && deleteCache) {
            cacheFile.delete();
        }
        return done;
    }

    /**
     * Copies cacheName from the cache dir over the database file dbName. Returns 4 when copied,
     * 1 when there is no such cache file, 2 when the copy failed.
     */
    public static int loadDBFromCache(String cacheName, String dbName, boolean deleteCache) {
        File cacheFile = new File(ApplicationLoader.applicationContext.getCacheDir(), cacheName);
        // Checked before closing, so a missing cache file leaves the open database untouched.
        if (!cacheFile.exists()) {
            return 1;
        }
        // Closed so that the next use opens the copied files
        PlusRoomDatabase.getDatabase().close();
        // The target is the platform database path for dbName, written over the existing file.
        if (!AndroidUtilities.copyFile(cacheFile, ApplicationLoader.applicationContext.getDatabasePath(dbName))) {
            return 2;
        }
        if (deleteCache) {
            cacheFile.delete();
        }
        return 4;
    }

    private static File getPrefFile(String prefName) {
        // The parent of the files dir is the app's data dir, so prefName "a" gives
        // shared_prefs/a.xml beside it.
        return new File(ApplicationLoader.getFilesDirFixed().getParentFile(), "shared_prefs/" + prefName + ".xml");
    }

    private static boolean copyToPrefs(File source, String prefName) {
        if (!source.exists() || !AndroidUtilities.copyFile(source, getPrefFile(prefName))) {
            return false;
        }
        // Makes an already loaded SharedPreferences read the copied file again
        ApplicationLoader.applicationContext.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        return true;
    }
}
