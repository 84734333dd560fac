/*
 * Error logging shared by the whole app. e is synchronized, so lines written from several threads
 * never interleave within a file.
 */
package org.telegram.messenger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {

    /**
     * Logs the error and, with logs enabled, appends it to today's file in the logs folder of the
     * external files dir.
     */
    public static synchronized void e(Throwable e) {
        String text = Log.getStackTraceString(e);
        Log.e("tmessages", text);
        if (!BuildVars.LOGS_ENABLED) {
            return;
        }
        File dir = new File(ApplicationLoader.applicationContext.getExternalFilesDir(null), "logs");
        dir.mkdirs();
        Date now = new Date();
        // Append mode keeps the earlier entries of the same day. A failed write is swallowed, so
        // it never raises to the caller.
        try (FileWriter writer = new FileWriter(new File(dir, new SimpleDateFormat("dd_MM_yyyy", Locale.US).format(now) + ".txt"), true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " E/tmessages: " + text + "\n");
        } catch (Exception ignore) {
        }
    }
}
