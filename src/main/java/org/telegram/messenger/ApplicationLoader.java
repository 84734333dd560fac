/*
 * Application subclass whose onCreate publishes the context and a main-looper Handler as statics
 * for the rest of the code. It then reads from systemConfig whether file logging is on, defaulting
 * to DEBUG_VERSION.
 */
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import java.io.File;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
        BuildVars.LOGS_ENABLED = applicationContext.getSharedPreferences("systemConfig", Context.MODE_PRIVATE).getBoolean("logsEnabled", BuildVars.DEBUG_VERSION);
    }

    public static File getFilesDirFixed() {
        return applicationContext.getFilesDir();
    }
}
