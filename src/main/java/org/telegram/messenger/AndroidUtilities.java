/*
 * Static helpers built on the application context and main-thread handler that ApplicationLoader
 * sets up, so none of them works before ApplicationLoader.onCreate has run.
 */
package org.telegram.messenger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AndroidUtilities {

    /**
     * Rounds density times value up: density 2.75 and value 10 give 27.5, so 28 pixels. Zero
     * returns 0 without touching resources.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // A delay of 0 still queues the runnable at the end of the main looper's queue rather than
        // running it inline, even when the caller is already on the main thread.
        if (delay == 0) {
            ApplicationLoader.applicationHandler.post(runnable);
        } else {
            ApplicationLoader.applicationHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * Removes only pending posts of this same Runnable instance; a post that has already run is
     * unaffected.
     */
    public static void cancelRunOnUIThread(Runnable runnable) {
        ApplicationLoader.applicationHandler.removeCallbacks(runnable);
    }

    public static void addToClipboard(CharSequence str) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", str));
    }

    public static boolean copyFile(File sourceFile, File destFile) {
        // Parent folders are created first. Any failure while opening or copying is logged and
        // returns false.
        destFile.getParentFile().mkdirs();
        try (FileInputStream in = new FileInputStream(sourceFile); FileOutputStream out = new FileOutputStream(destFile)) {
            in.getChannel().transferTo(0, in.getChannel().size(), out.getChannel());
            return true;
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    public static boolean isTablet() {
        return ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setCursorColor(EditText editText, int color) {
        // On API levels below 29 this does nothing. Otherwise the cursor drawable is 2dp wide.
        if (Build.VERSION.SDK_INT >= 29) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize(dp(2), 0);
            editText.setTextCursorDrawable(cursor);
        }
    }
}
