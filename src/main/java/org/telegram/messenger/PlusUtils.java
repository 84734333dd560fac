/*
 * Collects static helpers for this client's extra features: toasts and dialogs, log export, App
 * Center update prompts and postponement, theme download and sharing, local chat folders (dialog
 * filters) and their icons, settings applied from links, translation dialogs, backup restore and
 * chat preloading. Most methods act on the currently selected account through
 * UserConfig.selectedAccount, and many post their UI work with AndroidUtilities.runOnUIThread.
 * Static fields carry state between calls: the theme being loaded links getTheme to its download
 * observer and to shareTheme, and the cached language lists link showLanguageSelector to
 * showTranslateDialog. The App Center postpone key is written by showIgnoredDialog, read by
 * canUpdateNow and cleared by checkForAppCenterUpdates. Local folders use types 20 to 29:
 * addLocalFilter creates them, fixLocalFiltersIssue realigns them, and the setFilterEmoticon and
 * getFilterEmoticonInt methods map them to emoji and drawables.
 */
package org.telegram.messenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.DistributeListener;
import com.microsoft.appcenter.distribute.ReleaseDetails;
import com.microsoft.appcenter.distribute.UpdateAction;
import com.microsoft.appcenter.utils.AppCenterLog;
import com.microsoft.appcenter.utils.AppNameHelper;
import com.microsoft.appcenter.utils.DeviceInfoHelper;
import com.microsoft.appcenter.utils.HashUtils;
import com.microsoft.appcenter.utils.storage.SharedPreferencesManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.db.entity.DialogEntity;
import org.telegram.messenger.translator.BaseTranslationEngine;
import org.telegram.messenger.translator.GoogleWebTranslationEngine;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.PlusSettings;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.voip.VoIPHelper;
import org.telegram.ui.FilterCreateActivity;
import org.telegram.ui.LaunchActivity;

public class PlusUtils {

    /**
     * Show Toast
     * @param context
     * @param message
     */
    public static void showToast(final Context context, final String message) {
        // Posts to the UI thread because a Toast must be created there; a null context is checked
        // inside the posted task, so the call then does nothing.
        AndroidUtilities.runOnUIThread(() -> {
            if (context != null){
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Show Toast
     * @param message
     */
    public static void showToast(final String message) {
        // Uses the application context, so no Activity is needed; any exception while showing is
        // printed and swallowed instead of reaching the caller.
        AndroidUtilities.runOnUIThread(() -> {
            try {
                if (ApplicationLoader.applicationContext != null){
                    Toast.makeText(ApplicationLoader.applicationContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Acts only on BETA_2 builds. It resets two entries in the preferences file that
     * showIgnoredDialog also writes and refreshes the static versionCode. When showToast is true
     * it shows a toast and clears the ignore window, so a later automatic call is not held back.
     */
    public static void checkForUpdates(Activity activity, boolean showToast) {
        if (BuildVars.BETA_2) {
            SharedPreferences pref = activity.getSharedPreferences("net.hockeyapp.android.login", Context.MODE_PRIVATE);
            // canCheck is true once the ignore window has passed. With ignoreTime T and
            // ignoreDelay 6 the sum is T + 21,600,000 ms, so it turns true after that moment; with
            // the defaults 0 and 0 it is always true. The hours are multiplied as int, which stays
            // in range for the 1, 6 and 24 that showIgnoredDialog writes.
            boolean canCheck = pref.getLong("ignoreTime", 0L) + pref.getInt("ignoreDelay", 0) * 3600000 - System.currentTimeMillis() < 0L;
            pref.edit().putInt("lastVersionCode", 0).apply();
            pref.edit().putBoolean("forceAppCenter", false).apply();
            try {
                // Stores the installed versionCode in the static field; on NameNotFoundException
                // the previous value is kept.
                versionCode = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (canCheck || showToast) {
                if (showToast) {
                    showToast(activity,"Checking...");
                    // A manual check wipes any earlier ignore choice, so the next automatic check
                    // starts from a zero ignore time and delay.
                    pref.edit().putLong("ignoreTime", 0L).putInt("ignoreDelay", 0).apply();
                }
            }
        }
    }

    /**
     * Asks how long to ignore an update (1 hour, 6 hours or 1 day) and records the choice in two
     * places: the preferences read by checkForUpdates, and the App Center postpone time read by
     * canUpdateNow.
     */
    private static void showIgnoredDialog(Activity activity) {
        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.setTitle(LocaleController.formatString("Ignore", R.string.appcenter_distribute_update_failed_dialog_ignore));
        builder.setItems(new CharSequence[]{
                LocaleController.formatString("Hours_one", R.string.Hours_one, 1),
                LocaleController.formatString("Hours_many", R.string.Hours_many, 6),
                LocaleController.formatString("Days_one", R.string.Days_one, 1)
        }, (dialog, which) -> {
            // Item positions map to hours: 0 gives 1, 1 gives 6, 2 gives 24. Any other index gives
            // 0, which leaves the ignore window empty.
            int hours;
            if (which == 0) {
                hours = 1;
            } else if (which == 1) {
                hours = 6;
            } else if (which == 2) {
                hours = 24;
            } else {
                hours = 0;
            }
            activity.getSharedPreferences("net.hockeyapp.android.login", Context.MODE_PRIVATE).edit().putLong("ignoreTime", System.currentTimeMillis()).putInt("ignoreDelay", hours).apply();
            // canUpdateNow allows the next prompt once 24 hours have passed since the stored
            // postpone time, so the stored time is moved back to shorten that wait. For 1 hour it
            // becomes now minus 23 hours, leaving 1 hour until 24 hours have passed. For 6 hours
            // it becomes now minus 18 hours. For 24 hours, and for 0, it stays now, so the full 24
            // hours apply.
            long time = System.currentTimeMillis();
            if(hours == 1){
                time -= 23 * 3600 * 1000;
            } else if(hours == 6){
                time -= 18 * 3600 * 1000;
            }
            final long postponeTime = time;
            // The write happens one second later on the UI thread, under the same key that
            // checkForAppCenterUpdates removes and canUpdateNow reads.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferencesManager.putLong(PREFERENCE_KEY_POSTPONE_TIME, postponeTime);
                }
            }, 1000);
        });
        builder.create().show();
    }


    /**
     * Builds a dialog whose only button, and whose cancel, both lead to showIgnoredDialog; nothing
     * is shown when the activity is null or finishing.
     */
    private static void showDialog(final Activity activity, String str) {
        if (activity != null && !activity.isFinishing()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setNegativeButton(R.string.appcenter_distribute_update_failed_dialog_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PlusUtils.showIgnoredDialog(activity);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PlusUtils.showIgnoredDialog(activity);
                }
            });
            activity.getSharedPreferences("net.hockeyapp.android.login", Context.MODE_PRIVATE);
            builder.create().show();
        }
    }

    /**
     * Written by checkForUpdates with the installed package's versionCode.
     */
    private static int versionCode;
    private static boolean isUpdateDialogRequired = true;
    private static boolean emoticonsLoaded;
    private static JSONArray updateInfo;
    private static String updateUrl;

    /**
     * Zips every file in the app's external logs folder on a background queue, then on the UI
     * thread offers the archive through an ACTION_SEND chooser. Android N and later get a
     * FileProvider content URI with a read grant; older versions get a file URI. A non-cancelable
     * progress dialog covers the work and is dismissed on every path.
     */
    public static void sendLogs(Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog(activity, 3);
        dialog.setCanCancel(false);
        dialog.show();
        Utilities.globalQueue.postRunnable(() -> {
            try {
                File sdCard = ApplicationLoader.applicationContext.getExternalFilesDir(null);
                File dir = new File(sdCard.getAbsolutePath() + "/logs");
                File zipFile = new File(dir, "logs.zip");
                // The old archive is deleted before the folder is listed, so logs.zip is never
                // zipped into itself.
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                File[] files = dir.listFiles();
                // An empty or unreadable folder throws here and reaches the outer catch, which
                // shows SendLogsEmpty instead of the generic error.
                if (files == null || files.length == 0) throw new IOException("no logs");
                // A one-element array lets the UI-thread lambda see whether every file was zipped.
                // It stays false if any file fails, for example a subfolder that cannot be opened
                // as a stream, and then ErrorOccurred is shown.
                final boolean[] finished = new boolean[1];
                BufferedInputStream origin = null;
                ZipOutputStream out = null;
                try {
                    FileOutputStream dest = new FileOutputStream(zipFile);
                    out = new ZipOutputStream(new BufferedOutputStream(dest));
                    byte data[] = new byte[64 * 1024];

                    for (int i = 0; i < files.length; i++) {
                        FileInputStream fi = new FileInputStream(files[i]);
                        origin = new BufferedInputStream(fi, 64 * 1024);

                        ZipEntry entry = new ZipEntry(files[i].getName());
                        out.putNextEntry(entry);
                        int count;

                        // Copies each file in 64 KB chunks; origin is set to null after closing so
                        // the finally block does not close it a second time.
                        while ((count = origin.read(data, 0, 64 * 1024)) != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();
                        origin = null;
                    }
                    finished[0] = true;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The streams are closed here even when zipping failed; an IOException from
                    // closing goes to the outer catch, which reports SendLogsEmpty.
                    if (origin != null) {
                        origin.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }

                AndroidUtilities.runOnUIThread(() -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        //don't prompt
                    }
                    if (finished[0]) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The authority string must match a provider the app declares. From
                            // Android N a file URI cannot be handed to another app, which is why a
                            // content URI and the read-grant flag below are used there.
                            uri = FileProvider.getUriForFile(activity, "org.viento.colibri.provider", zipFile);
                        } else {
                            uri = Uri.fromFile(zipFile);
                        }

                        Intent i = new Intent(Intent.ACTION_SEND);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, "");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Logs from " + LocaleController.getInstance().formatterStats.format(System.currentTimeMillis()));
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                        // Uses request code 500, the same one shareTheme passes with its chooser.
                        activity.startActivityForResult(Intent.createChooser(i, "Select email application."), 500);
                    } else {
                        Toast.makeText(activity, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (activity != null) {
                            Toast.makeText(activity, LocaleController.getString("SendLogsEmpty", R.string.SendLogsEmpty), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Negative ids are looked up first as chats by their positive value. If that finds nothing, or
     * the id is positive, the id is tried both as a chat and as a user, and the user's name wins.
     * For example −100 looks for chat 100, then chat −100 and user −100. With no match the literal
     * string NULL is returned, never null.
     */
    public static String getDialogName(long did) {
        if (did < 0) {
            TLRPC.Chat currentChat = MessagesController.getInstance(UserConfig.selectedAccount).getChat(-(int)did);
            if (currentChat != null) {
                return currentChat.title;
            }
        }
        TLRPC.Chat currentChat = MessagesController.getInstance(UserConfig.selectedAccount).getChat((int)did);
        TLRPC.User currentUser = MessagesController.getInstance(UserConfig.selectedAccount).getUser((int)did);
        if (currentUser != null) {
            return UserObject.getUserName(currentUser);
        } else if (currentChat != null) {
            return currentChat.title;
        }

        return "NULL";
    }

    /**
     * True only when the package manager names one of the two listed installer packages; a null
     * installer, as for an install from a file, gives false.
     */
    public static boolean verifyInstallerId() {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = ApplicationLoader.applicationContext.getPackageManager().getInstallerPackageName(ApplicationLoader.applicationContext.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * Removes the cached setup-failure entries and the postpone time before asking the Distribute
     * SDK to check, so canUpdateNow and the failure keys read by this class start from scratch.
     */
    public static void checkForAppCenterUpdates(final Activity activity) {
        try {
            SharedPreferencesManager.remove(PREFERENCE_KEY_UPDATE_SETUP_FAILED_PACKAGE_HASH_KEY);
            SharedPreferencesManager.remove(PREFERENCE_KEY_UPDATE_SETUP_FAILED_MESSAGE_KEY);
            SharedPreferencesManager.remove(PREFERENCE_KEY_TESTER_APP_UPDATE_SETUP_FAILED_MESSAGE_KEY);
            SharedPreferencesManager.remove(PREFERENCE_KEY_POSTPONE_TIME);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        Distribute.checkForUpdate();
    }
    private static final String TAG = "PlusUtils";
    private static final String SERVICE_NAME = "Distribute";
    /**
     * These keys are read and removed through the SDK's SharedPreferencesManager under the prefix
     * Distribute, which gives this class access to the cached release details and the postpone
     * time.
     */
    private static final String PREFERENCE_PREFIX = SERVICE_NAME + ".";
    private static final String PREFERENCE_KEY_RELEASE_DETAILS = PREFERENCE_PREFIX + "release_details";
    private static final String PREFERENCE_KEY_POSTPONE_TIME = PREFERENCE_PREFIX + "postpone_time";
    private static final String PREFERENCE_KEY_UPDATE_SETUP_FAILED_PACKAGE_HASH_KEY = PREFERENCE_PREFIX + "update_setup_failed_package_hash";
    private static final String PREFERENCE_KEY_UPDATE_SETUP_FAILED_MESSAGE_KEY = PREFERENCE_PREFIX + "update_setup_failed_message";
    private static final String PREFERENCE_KEY_TESTER_APP_UPDATE_SETUP_FAILED_MESSAGE_KEY = PREFERENCE_PREFIX + "tester_app_update_setup_failed_message";

    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private final static long POSTPONE_TIME_THRESHOLD = 24 * 60 * 60 * 1000;

    /**
     * Compares the cached release with the installed package. A higher cached version counts as
     * newer. The same version counts as newer only when the cached package hash differs from this
     * install's hash. Example: cached 35 against installed 34 gives true, and cached 34 with a
     * matching hash gives false. With no cache the version reads −1 and the result is false.
     */
    private static boolean isMoreRecent(Activity activity) {
        boolean result = false;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int releaseVersion = DeviceInfoHelper.getVersionCode(packageInfo);
            if (getAppCenterReleaseVersion() == releaseVersion) {
                result = !getAppCenterReleaseHash().equals(computeReleaseHash(packageInfo));
            } else if (getAppCenterReleaseVersion() > releaseVersion) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppCenterLog.error(TAG, "Could not get self package info.", e);
        }
        return result;
    }

    /**
     * Hashes packageName:versionName:versionCode with SHA-256, for example pkg:1.2:34, so the
     * result can be compared with the first cached package hash.
     */
    private static String computeReleaseHash(PackageInfo packageInfo) {
        return HashUtils.sha256(packageInfo.packageName + ":" + packageInfo.versionName + ":" + DeviceInfoHelper.getVersionCode(packageInfo));
    }

    /**
     * Returns true at once when the cached release is mandatory. Otherwise it returns true only
     * when 24 hours have passed since the stored postpone time. With no stored time the default 0
     * makes the limit 86,400,000 ms, which any current clock exceeds.
     */
    private static boolean canUpdateNow() {

        /*
         * Use current package hash case: never postpone mandatory update.
         * Download and install cases: don't show the dialog again within 24 hours.
         */
        if (getAppCenterMandatoryUpdate()) {
            return true;
        } else {
            long currentTime = System.currentTimeMillis();
            long postponeTime = SharedPreferencesManager.getLong(PREFERENCE_KEY_POSTPONE_TIME, 0);

            /* If user did set the clock back in time. */
            if (currentTime < postponeTime) {
                // A postpone time in the future means the clock was moved back. The key is dropped
                // and updating is allowed, rather than blocking for an unknown span.
                SharedPreferencesManager.remove(PREFERENCE_KEY_POSTPONE_TIME);
                return true;
            } else {
                return currentTime >= postponeTime + POSTPONE_TIME_THRESHOLD;
            }
        }
    }

    /**
     * Reads mandatory_update from the cached release-details JSON; missing details, a missing key
     * or malformed JSON all give false.
     */
    private static boolean getAppCenterMandatoryUpdate() {
        String details = SharedPreferencesManager.getString(PREFERENCE_KEY_RELEASE_DETAILS);
        if (details != null) {
            try {
                JSONObject releaseDetails = new JSONObject(details);
                return releaseDetails.getBoolean("mandatory_update");
            } catch (JSONException e) {
                AppCenterLog.error(TAG, "Invalid release details in cache.", e);
            }
        }
        return false;
    }

    /**
     * Returns the first entry of package_hashes. Missing details, malformed JSON or an empty array
     * give an empty string, because getString(0) throws JSONException on an empty array.
     */
    private static String getAppCenterReleaseHash() {
        String result = "";
        String details = SharedPreferencesManager.getString(PREFERENCE_KEY_RELEASE_DETAILS);
        if (details != null) {
            try {
                JSONObject releaseDetails = new JSONObject(details);
                JSONArray array = releaseDetails.getJSONArray("package_hashes");
                result = array.getString(0);
            } catch (JSONException e) {
                AppCenterLog.error(TAG, "Invalid release details in cache.", e);
            }
        }
        return result;
    }

    /**
     * Returns −1 when no usable version is cached, which is below any installed versionCode, so
     * isMoreRecent then reports false.
     */
    private static int getAppCenterReleaseVersion() {
        int result = -1;
        String details = SharedPreferencesManager.getString(PREFERENCE_KEY_RELEASE_DETAILS);
        if (details != null) {
            try {
                JSONObject releaseDetails = new JSONObject(details);
                result = releaseDetails.getInt("version");
            } catch (JSONException e) {
                AppCenterLog.error(TAG, "Invalid release details in cache.", e);
            }
        }
        return result;
    }

    /**
     * Returns short_version, or an empty string on the same failures as the readers above.
     */
    private static String getAppCenterShortVersion() {
        String result = "";
        String details = SharedPreferencesManager.getString(PREFERENCE_KEY_RELEASE_DETAILS);
        if (details != null) {
            try {
                JSONObject releaseDetails = new JSONObject(details);
                result = releaseDetails.getString("short_version");
            } catch (JSONException e) {
                AppCenterLog.error(TAG, "Invalid release details in cache.", e);
            }
        }
        return result;
    }

    /**
     * Builds the debug menu for the current account but does not show it; returns null when there
     * is no fragment or activity. Each entry runs its action as soon as it is clicked.
     */
    public static AlertDialog showDebugMenu(BaseFragment fragment) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(LocaleController.getString("DebugMenu", R.string.DebugMenu));

        // Positions in this array are the which values tested below, so every entry must keep its
        // slot. Entries that do not apply to this build or API level are null instead of being
        // removed.
        CharSequence items[] = new CharSequence[]{
                LocaleController.getString("DebugMenuImportContacts", R.string.DebugMenuImportContacts),
                LocaleController.getString("DebugMenuReloadContacts", R.string.DebugMenuReloadContacts),
                LocaleController.getString("DebugMenuResetContacts", R.string.DebugMenuResetContacts),
                LocaleController.getString("DebugMenuResetDialogs", R.string.DebugMenuResetDialogs),
                BuildVars.LOGS_ENABLED ? LocaleController.getString("DebugMenuDisableLogs", R.string.DebugMenuDisableLogs) : LocaleController.getString("DebugMenuEnableLogs", R.string.DebugMenuEnableLogs),
                SharedConfig.inappCamera ? LocaleController.getString("DebugMenuDisableCamera", R.string.DebugMenuDisableCamera) : LocaleController.getString("DebugMenuEnableCamera", R.string.DebugMenuEnableCamera),
                LocaleController.getString("DebugMenuClearMediaCache", R.string.DebugMenuClearMediaCache),
                LocaleController.getString("DebugMenuCallSettings", R.string.DebugMenuCallSettings),
                null,
                BuildVars.BETA_2 ?  "Check for app updates" : null,
                LocaleController.getString("DebugMenuReadAllDialogs", R.string.DebugMenuReadAllDialogs),
                SharedConfig.pauseMusicOnRecord ? LocaleController.getString("DebugMenuDisablePauseMusic", R.string.DebugMenuDisablePauseMusic) : LocaleController.getString("DebugMenuEnablePauseMusic", R.string.DebugMenuEnablePauseMusic),
                BuildVars.BETA_2 && !AndroidUtilities.isTablet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (SharedConfig.smoothKeyboard ? LocaleController.getString("DebugMenuDisableSmoothKeyboard", R.string.DebugMenuDisableSmoothKeyboard) : LocaleController.getString("DebugMenuEnableSmoothKeyboard", R.string.DebugMenuEnableSmoothKeyboard)) : null,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? (SharedConfig.chatBubbles ? "Disable chat bubbles" : "Enable chat bubbles") : null,
                LocaleController.getString("ResetFolders", R.string.ResetFolders),
        };

        // The account is captured when the menu is built, so the actions apply to it even if the
        // selected account changes before a click.
        int currentAccount = UserConfig.selectedAccount;
        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                UserConfig.getInstance(currentAccount).syncContacts = true;
                UserConfig.getInstance(currentAccount).saveConfig(false);
                ContactsController.getInstance(currentAccount).forceImportContacts();
            } else if (which == 1) {
                ContactsController.getInstance(currentAccount).loadContacts(false, 0);
            } else if (which == 2) {
                ContactsController.getInstance(currentAccount).resetImportedContacts();
            } else if (which == 3) {
                MessagesController.getInstance(currentAccount).forceResetDialogs();
            } else if (which == 4) {
                BuildVars.LOGS_ENABLED = !BuildVars.LOGS_ENABLED;
                // commit writes synchronously, so the toggled flag is on disk before the click
                // handler returns.
                ApplicationLoader.applicationContext.getSharedPreferences("systemConfig", Context.MODE_PRIVATE).edit().putBoolean("logsEnabled", BuildVars.LOGS_ENABLED).commit();
            } else if (which == 5) {
                SharedConfig.toggleInappCamera();
            } else if (which == 6) {
                MessagesStorage.getInstance(currentAccount).clearSentMedia();
            } else if (which == 7) {
                VoIPHelper.showCallDebugSettings(fragment.getParentActivity());
            } else if (which == 8) {
                SharedConfig.toggleRoundCamera16to9();
            } else if (which == 9) {
                PlusUtils.checkForAppCenterUpdates(fragment.getParentActivity());
            } else if(which == 10) {
                MessagesStorage.getInstance(currentAccount).readAllDialogs(-1);
            } else if(which == 11) {
                SharedConfig.togglePauseMusicOnRecord();
            } else if(which == 12) {
                SharedConfig.toggleSmoothKeyboard();

                // Adjust-pan is set on the current window only when smooth keyboard was just
                // turned on; turning it off leaves the window's input mode unchanged.
                if (SharedConfig.smoothKeyboard && fragment.getParentActivity() != null) {
                    fragment.getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            } else if (which == 13) {
                SharedConfig.toggleChatBubbles();
            } else if (which == 14) {
                PlusUtils.resetFolders(fragment, true);
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }
    /**
     * Shows the version and device text with three choices. Send posts it as a message into the
     * chat, replying to reply_to_msg, but only when the fragment is a ChatActivity. Copy puts it
     * on the clipboard, and Cancel closes. The text is built once, so every choice uses the same
     * string.
     */
    public static AlertDialog showReportDetailsDialog(final BaseFragment fragment, final MessageObject reply_to_msg) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        final String report = getReportDetails();
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(LocaleController.getString("SendPlusDetails", R.string.SendPlusDetails));
        builder.setMessage(report);
        builder.setPositiveButton(LocaleController.getString("Send", R.string.Send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fragment instanceof ChatActivity) {
                    MessagesController.getInstance(UserConfig.selectedAccount).getSendMessagesHelper().sendMessage(report, ((ChatActivity) fragment).getDialogId(), reply_to_msg, null,null, false, null, null, null, true, 0);
                }
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.setNeutralButton(LocaleController.getString("Copy", R.string.Copy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("label", report);
                clipboard.setPrimaryClip(clip);
                // The Copied string is formatted with the report text itself.
                Toast.makeText(fragment.getParentActivity(), LocaleController.formatString("Copied", R.string.Copied, report), Toast.LENGTH_SHORT).show();
            }
        });
        return builder.create();
    }

    /**
     * Produces two lines, for example v1.2 (34) Play Store en_US followed by Brand Model android
     * 11. Without a store install the store part is empty, leaving two spaces before the locale.
     */
    public static String getReportDetails() {
        String str = "";
        str += getVersionInfo();
        str += "\n" + Build.BRAND + " " + Build.MODEL + " android " + Build.VERSION.RELEASE;
        return str;
    }

    private static String getVersionInfo()
    {
        String versionName = "";
        String store = "";
        // These defaults stay if the package info cannot be read, giving v (−1) followed by the
        // locale.
        int versionCode = -1;
        try {
            PackageInfo pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            if(PlusUtils.verifyInstallerId()){
                store = "Play Store";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "v" + versionName + " "+ "("+versionCode+") " + store +" " + LocaleController.getInstance().currentLocale;
    }

    /**
     * Shared by getTheme, its download observer and shareTheme, which builds the
     * remote<id>.attheme path from loadingTheme.id. Each new getTheme download overwrites both
     * fields.
     */
    public static TLRPC.TL_theme loadingTheme;
    public static String loadingThemeFileName;

    /**
     * Fetches a theme by slug in Android format and, depending on what the server returns,
     * downloads either its .attheme document or its wallpaper, then shares the theme file through
     * shareTheme once that file exists. The delegate gets onCompleted when a download starts and
     * onError with a short code. Failures also show a Theme alert through LaunchActivity.
     */
    public static void getTheme(final Activity activity, final String slug, getThemeDelegate delegate){
        final int currentAccount = UserConfig.selectedAccount;
        final String[] fileName = new String[1];
        final TLRPC.TL_wallPaper[] wallPaper = new TLRPC.TL_wallPaper[1];
        final boolean[] isWallpaper = new boolean[1];
        final AlertDialog[] progressDialog = new AlertDialog[1];
        final AlertDialog loadingDialog = new AlertDialog(activity, 3);
        TLRPC.TL_account_getTheme req = new TLRPC.TL_account_getTheme();
        req.format = "android";
        TLRPC.TL_inputThemeSlug inputThemeSlug = new TLRPC.TL_inputThemeSlug();
        inputThemeSlug.slug = slug;
        req.theme = inputThemeSlug;
        // The response is handled on the UI thread. state records the outcome: 0 means handled
        // here, 1 shows ThemeNotSupported and 2 shows ThemeNotFound.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            int state;
            if (response instanceof TLRPC.TL_theme) {
                TLRPC.TL_theme theme = (TLRPC.TL_theme) response;
                state = 0;
                // A theme without a wallpaper in its settings must carry a document to download.
                // With neither, the delegate gets UNKNOWN and the not-supported alert follows.
                if (theme.settings == null || !(theme.settings.wallpaper instanceof TLRPC.TL_wallPaper)) {
                    if (theme.document == null) {
                        if(delegate != null){
                            delegate.onError("UNKNOWN");
                        }
                        state = 1;
                    } else {
                        isWallpaper[0] = false;
                        loadingTheme = theme;
                        loadingThemeFileName = FileLoader.getAttachFileName(theme.document);
                        progressDialog[0] = loadingDialog;
                        FileLoader.getInstance(currentAccount).loadFile(loadingTheme.document, theme, 1, 1);
                        // onCompleted fires as soon as the download is started, with the attach
                        // file name, not after the file has arrived.
                        if(delegate != null){
                            delegate.onCompleted(loadingThemeFileName);
                        }

                        File path = new File(ApplicationLoader.getFilesDirFixed(), "remote" + loadingTheme.id + ".attheme");

                        // The file is looked at once its download has ended.
                        NotificationCenter.getInstance(currentAccount).addObserver(new NotificationCenter.NotificationCenterDelegate() {
                            @Override
                            public void didReceivedNotification(int id, int account, Object... args) {
                                // fileLoaded is posted for every finished download, so events for
                                // other files are skipped. The observer removes itself on the
                                // first match, so it acts at most once. It compares against the
                                // static field, which a later getTheme call may already have
                                // replaced.
                                if (!loadingThemeFileName.equals(args[0])) {
                                    return;
                                }
                                NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
                                // shareTheme builds this same remote<id>.attheme path, so it is
                                // called only when that file exists; otherwise the delegate gets
                                // THEME DOESN'T EXIST.
                                if (path.exists()) {

                                    shareTheme(activity, slug);

                                } else {
                                    if(delegate != null){
                                        delegate.onError("THEME DOESN'T EXIST");
                                    }
                                }
                            }
                        }, NotificationCenter.fileLoaded);
                    }
                } else {
                    // A theme with wallpaper settings is usable only if its base theme key is
                    // known locally; otherwise state is 1.
                    state = Theme.getTheme(Theme.getBaseThemeKey(theme.settings)) != null ? 0 : 1;
                    if (state == 0) {
                        if (theme.settings.wallpaper instanceof TLRPC.TL_wallPaper) {
                            TLRPC.TL_wallPaper themeWallPaper = (TLRPC.TL_wallPaper) theme.settings.wallpaper;
                            // If the wallpaper file is already on disk, nothing is downloaded and
                            // the dialog is dismissed below.
                            if (!FileLoader.getPathToAttach(themeWallPaper.document, true).exists()) {
                                progressDialog[0] = loadingDialog;
                                isWallpaper[0] = true;
                                loadingTheme = theme;
                                wallPaper[0] = themeWallPaper;
                                fileName[0] = FileLoader.getAttachFileName(wallPaper[0].document);
                                FileLoader.getInstance(currentAccount).loadFile(themeWallPaper.document, themeWallPaper, 1, 1);
                                if(delegate != null){
                                    delegate.onCompleted(fileName[0]);
                                }
                                File path = new File(ApplicationLoader.getFilesDirFixed(), "remote" + loadingTheme.id + ".attheme");

                                // Unlike the document branch, this one does not wait for a
                                // fileLoaded event: it checks for the theme file once, 1000 ms
                                // later.
                                AndroidUtilities.runOnUIThread(() -> {
                                    if (path.exists()) {

                                        shareTheme(activity, slug);

                                    } else {
                                        if(delegate != null){
                                            delegate.onError("THEME DOESN'T EXIST");
                                        }
                                    }
                                }, 1000);
                                // Returning here skips the state handling at the end, since state
                                // is still 0.
                                return;
                            }
                        }
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    }
                }
            } else if (error == null || !"THEME_FORMAT_INVALID".equals(error.text)) {
                // Any other response, including one with a null error, counts as not found. Only
                // THEME_FORMAT_INVALID is passed to the delegate and treated as not supported.
                state = 2;
            } else {
                if(delegate != null){
                    delegate.onError(error.text);
                }
                state = 1;
            }
            // For states 1 and 2 the activity is cast to LaunchActivity, so callers must pass one
            // whenever the request can fail.
            if (state != 0) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    FileLog.e(e);
                }
                if (state == 1) {
                    ((LaunchActivity)activity).showAlertDialog(AlertsCreator.createSimpleAlert(activity, LocaleController.getString("Theme", R.string.Theme), LocaleController.getString("ThemeNotSupported", R.string.ThemeNotSupported)));
                } else {
                    ((LaunchActivity)activity).showAlertDialog(AlertsCreator.createSimpleAlert(activity, LocaleController.getString("Theme", R.string.Theme), LocaleController.getString("ThemeNotFound", R.string.ThemeNotFound)));
                }
            }
        }));
    }

    /**
     * Shares a theme file as text/xml. A slug such as night becomes night.attheme, and a name
     * already ending in .attheme is kept. loadingTheme must already be set by getTheme, because
     * the remote<id>.attheme path is built from its id.
     */
    public static void shareTheme(final Activity activity, String theme){
        String finalTheme;
        if (theme.endsWith(".attheme"))
            finalTheme = theme;
        else
            finalTheme = theme + ".attheme";

        final File sourceFile = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), FileLoader.fixFileName(finalTheme));
        File destFile = new File(ApplicationLoader.getFilesDirFixed(), "remote" + loadingTheme.id + ".attheme");

        try {
            // copyFile receives the files-dir remote<id>.attheme first and the cache file named
            // after the theme second; when it returns false nothing is shared. The cache file is
            // what the chooser receives.
            if (!AndroidUtilities.copyFile(destFile, sourceFile)) {
                return;
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/xml");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // If the provider cannot produce a content URI, a file URI is used instead.
                try {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "org.viento.colibri.provider", sourceFile));
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignore) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
                }
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
            }
            activity.startActivityForResult(Intent.createChooser(sendIntent, LocaleController.getString("ShareFile", R.string.ShareFile)), 500);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * A remote folder first uses an icon saved earlier under <name>_icon in the account's main
     * settings. Otherwise the type mapping is tried, then the flags mapping. The flags mapping
     * saves its choice only for remote folders, so a later call for that folder returns at the
     * saved icon.
     */
    public static void setFilterEmoticon(MessagesController.DialogFilter filter, boolean forceOldStyle) {
        if (!filter.local) {
            String emojiIcon = MessagesController.getMainSettings(UserConfig.selectedAccount).getString(filter.name + "_icon", null);
            if (emojiIcon != null) {
                filter.emoticon = emojiIcon;
                return;
            }
        }

        setFilterEmoticonByType(filter);
        if (filter.emoticon == null)
            setFilterEmoticonByFlags(filter, !filter.local);
    }

    /**
     * Covers the local types 20 to 29 that addLocalFilter creates. Any other type leaves emoticon
     * unchanged, which for a new filter means null.
     */
    private static void setFilterEmoticonByType(MessagesController.DialogFilter filter) {
        switch (filter.type) {
            case 24:
                filter.emoticon = "📢";
                break;
            case 22:
            case 23:
            case 21:
                filter.emoticon = "👥";
                break;
            case 25:
                filter.emoticon = "🤖";
                break;
            case 20:
                filter.emoticon = "👤";
                break;
            case 26:
                filter.emoticon = "⭐";
                break;
            case 27:
                filter.emoticon = "👑";
                break;
            case 28:
                filter.emoticon = "✅";
                break;
            case 29:
                filter.emoticon = "🔔";
                break;
        }
    }

    /**
     * Picks an emoji only for exact flag combinations, so a filter with any extra flag, such as
     * excluded reads on a groups folder, matches no case. When nothing is chosen, the remote
     * filter list is requested once per process, guarded by emoticonsLoaded.
     */
    public static void setFilterEmoticonByFlags(MessagesController.DialogFilter filter, boolean saveIcon) {
        switch (filter.flags) {
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 131
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 129
            case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 130
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS: // 3
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS:
            case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS:
                // User flags are shared by several local types, so types above 20 defer to the
                // type mapping; type 20 and remote folders get the person emoji.
                if (filter.type > 20)
                    setFilterEmoticonByType(filter);
                else
                    filter.emoticon = "👤";
                break;
            case MessagesController.DIALOG_FILTER_FLAG_GROUPS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 132
            case MessagesController.DIALOG_FILTER_FLAG_GROUPS: // 4
                filter.emoticon = "👥";
                break;
            case MessagesController.DIALOG_FILTER_FLAG_CHANNELS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 136
            case MessagesController.DIALOG_FILTER_FLAG_CHANNELS: // 8
                filter.emoticon = "📢";
                break;
            case MessagesController.DIALOG_FILTER_FLAG_BOTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 144
            case MessagesController.DIALOG_FILTER_FLAG_BOTS: // 16
                filter.emoticon = "🤖";
                break;
            case 63:
            case 191:
                filter.emoticon = "🔔";
                break;
            case 95:
            case 223:
                filter.emoticon = "✅";
                break;
            default:
                break;
        }
        // The chosen emoji is saved under <name>_icon, which setFilterEmoticon reads first next
        // time. Because the key contains the name, a renamed folder no longer finds its saved
        // icon.
        if(filter.emoticon != null) {
            if (saveIcon)
                MessagesController.getMainSettings(UserConfig.selectedAccount).edit().putString(filter.name + "_icon", filter.emoticon).apply();
        } else if(!emoticonsLoaded){
            emoticonsLoaded = true;
            MessagesController.getInstance(UserConfig.selectedAccount).loadRemoteFilters(true);
        }
    }

    /**
     * Delegates with the filter's emoticon, type and local flag.
     */
    public static int getFilterEmoticonInt(MessagesController.DialogFilter filter) {
        return getFilterEmoticonInt(filter.emoticon, filter.type, filter.local);
    }

    /**
     * Returns a drawable resource for the tab icon, −1 when the text should be drawn as an emoji,
     * or 0 for no icon. Icons are used when changeEmojiToIcon is on or the folder is local.
     * Otherwise −1 is returned only if Emoji has a drawable for the text, and 0 if it has none.
     */
    public static int getFilterEmoticonInt(String filterName, int filterType, boolean isLocal) {
        if (!TextUtils.isEmpty(filterName)) {
            if(PlusSettings.changeEmojiToIcon || isLocal) {
                switch (filterName) {
                    case "👤":
                        return Theme.tabEmoticonsInt[0];
                    case "👥":
                        // Type 21 groups use slot 1. Every other folder with this emoji, including
                        // type 22 super groups, gets tab_sgroups_new.
                        return filterType == 21 ? Theme.tabEmoticonsInt[1] : R.drawable.tab_sgroups_new;
                    case "📢":
                        return Theme.tabEmoticonsInt[2];
                    case "🤖":
                        return Theme.tabEmoticonsInt[3];
                    case "⭐":
                        return Theme.tabEmoticonsInt[4];
                    case "📈":
                        return Theme.tabEmoticonsInt[6];
                    case "🐱":
                        return Theme.tabEmoticonsInt[7];
                    case "⚽":
                        return Theme.tabEmoticonsInt[8];
                    case "💼":
                        return Theme.tabEmoticonsInt[9];
                    case "👑":
                        // Local folders and type 27 use the admin drawable; a remote folder with
                        // this emoji uses slot 18.
                        return isLocal || filterType == 27 ? R.drawable.tab_admin_new : Theme.tabEmoticonsInt[18];
                    case "🔑":
                        return R.drawable.tab_admin_new;
                    case "❤":
                        return Theme.tabEmoticonsInt[10];
                    case "🌹":
                        return Theme.tabEmoticonsInt[11];
                    case "🔔":
                        return isLocal ? R.drawable.msg_unmute : Theme.tabEmoticonsInt[12];
                    case "🏠":
                        return Theme.tabEmoticonsInt[13];
                    case "🎮":
                        return Theme.tabEmoticonsInt[14];
                    case "🎓":
                        return Theme.tabEmoticonsInt[15];
                    case "📋":
                        return Theme.tabEmoticonsInt[16];
                    case "✈":
                        return Theme.tabEmoticonsInt[17];
                    case "🎭":
                        return Theme.tabEmoticonsInt[19];
                    case "🍸":
                        return Theme.tabEmoticonsInt[20];
                    case "💬":
                        return Theme.tabEmoticonsInt[21];
                    case "✅":
                        return isLocal ? R.drawable.tab_unread_new : Theme.tabEmoticonsInt[22];
                    // The folder emoji and any unknown emoji both fall back to the folder icon in
                    // slot 5.
                    case "📁":
                    default:
                        return Theme.tabEmoticonsInt[5];
                }
            } else {
                Drawable drawable = Emoji.getEmojiDrawable(filterName);
                if (drawable != null) {
                    return -1;
                }
            }
        } else if (!isLocal) {
            // An empty emoticon on a remote folder still gets the folder icon; on a local folder
            // it gives 0.
            return Theme.tabEmoticonsInt[5];
        }

        return 0;
    }

    /**
     * True only for the six exact user flag combinations; a null filter or any other combination
     * gives false.
     */
    public static boolean isUsers(MessagesController.DialogFilter dialogFilter) {
        if (dialogFilter != null)
            switch (dialogFilter.flags) {
                case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 131
                case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 129
                case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 130
                case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS: // 3
                case MessagesController.DIALOG_FILTER_FLAG_CONTACTS:
                case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS:
                return true;
            }
        return false;
    }

    /**
     * Realigns a local folder's type with its flags, and for no flags or groups also with its
     * name. When anything changed it resets the emoji by type and saves the folder to storage. For
     * example, a local folder with channel flags and type 0 becomes type 24 with the channel
     * emoji. Remote folders are left untouched.
     */
    public static void fixLocalFiltersIssue(MessagesController.DialogFilter filter) {
        if (!filter.local)
            return;
        boolean needToUpdate = true;
        switch (filter.flags) {
            // With no flags, only the names Favorites and Administrator are recognised; any other
            // name leaves the folder as it is.
            case 0:
                if (filter.name.equals(LocaleController.getString("Favorites", R.string.Favorites))) {
                    if (filter.type != 26)
                        filter.type = 26;
                    else
                        needToUpdate = false;
                } else if (filter.name.equals(LocaleController.getString("Administrator", R.string.Administrator)) && filter.type != 27) {
                    filter.type = 27;
                } else
                    needToUpdate = false;
                break;
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 131
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 129
            case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 130
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS: // 3
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS:
            case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS:
                if (filter.type != 20)
                    filter.type = 20;
                else
                    needToUpdate = false;
                break;
            case MessagesController.DIALOG_FILTER_FLAG_GROUPS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 132
            case MessagesController.DIALOG_FILTER_FLAG_GROUPS: // 4
                // Types 21 to 23 are already valid group types. Outside that range the SuperGroups
                // name gives 22 and the FilterGroups name gives 23, and other names stay
                // unchanged.
                if (filter.type < 21 || filter.type > 23) {
                    if (filter.name.equals(LocaleController.getString("SuperGroups", R.string.SuperGroups)))
                        filter.type = 22;
                    else if (filter.name.equals(LocaleController.getString("FilterGroups", R.string.FilterGroups)) && filter.type != 21 && filter.type != 23)
                        filter.type = 23;
                    else
                        needToUpdate = false;
                } else
                    needToUpdate = false;
                break;
            case MessagesController.DIALOG_FILTER_FLAG_CHANNELS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 136
            case MessagesController.DIALOG_FILTER_FLAG_CHANNELS: // 8
                if (filter.type != 24)
                    filter.type = 24;
                else
                    needToUpdate = false;
                break;
            case MessagesController.DIALOG_FILTER_FLAG_BOTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 144
            case MessagesController.DIALOG_FILTER_FLAG_BOTS: // 16
                if (filter.type != 25)
                    filter.type = 25;
                else
                    needToUpdate = false;
                break;
            case 95:
            case 223:
                if (filter.type != 28)
                    filter.type = 28;
                else
                    needToUpdate = false;
                break;
            case 191:
            case 63:
                if (filter.type != 29)
                    filter.type = 29;
                else
                    needToUpdate = false;
                break;
            default:
                needToUpdate = false;
                break;
        }
        // setFilterEmoticonByType overwrites the emoji only for types it knows, and every type
        // assigned above is one of them.
        if (needToUpdate) {
            setFilterEmoticonByType(filter);
            AccountInstance.getInstance(UserConfig.selectedAccount).getMessagesStorage().saveDialogFilter(filter, false, false);
        }
    }

    /**
     * Passes a null name, which matters only for type 0, where the folder then gets no name.
     */
    public static MessagesController.DialogFilter addLocalFilter(int type, BaseFragment fragment, boolean notify) {
        return addLocalFilter(null, type, fragment, notify);
    }

    /**
     * Returns the folder already registered for this type, so repeated calls do not duplicate it;
     * type 0 always creates a new folder. A new folder gets the lowest free id from 2 upward, is
     * marked local and is saved through FilterCreateActivity, whose callback posts
     * dialogFiltersUpdated. An unsupported type returns null without registering anything.
     */
    public static MessagesController.DialogFilter addLocalFilter(String name, int type, BaseFragment fragment, boolean notify) {
        MessagesController messagesController = AccountInstance.getInstance(UserConfig.selectedAccount).getMessagesController();
        MessagesController.DialogFilter filter = (type == 0 ? null : messagesController.dialogFiltersByType.get(type));
        if (filter == null) {
            filter = new MessagesController.DialogFilter();
            filter.id = 2;
            filter.pendingUnreadCount = -1;
            // Example: with ids 2 and 3 taken, the loop stops at 4.
            while (messagesController.dialogFiltersById.get(filter.id) != null) {
                filter.id++;
            }
            filter.type = type;
            filter.local = true;

            switch (type) {
                case 0:
                    if(name != null)
                        filter.name = name;
                    break;
                case 20:
                    filter.name = LocaleController.getString("Users", R.string.Users);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_CONTACTS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    // hide comes from the matching Theme plus setting, so a tab the user hid stays
                    // hidden for the new folder.
                    filter.hide = Theme.plusHideUsersTab;
                    break;
                case 21:
                case 22:
                    filter.name = LocaleController.getString(type == 22 ? "SuperGroups" : "FilterGroups", type == 22 ? R.string.SuperGroups : R.string.FilterGroups);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_GROUPS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    filter.hide = type == 22 ? Theme.plusHideSuperGroupsTab : Theme.plusHideGroupsTab;
                    break;
                case 23:
                    filter.name = LocaleController.getString("FilterGroups", R.string.FilterGroups);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_GROUPS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    filter.hide = Theme.plusHideSuperGroupsTab;
                    break;
                case 24:
                    filter.name = LocaleController.getString("FilterChannels", R.string.FilterChannels);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_CHANNELS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    filter.hide = Theme.plusHideChannelsTab;
                    break;
                case 25:
                    filter.name = LocaleController.getString("FilterBots", R.string.FilterBots);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_BOTS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    filter.hide = Theme.plusHideBotsTab;
                    break;
                case 26:
                    filter.name = LocaleController.getString("Favorites", R.string.Favorites);
                    filter.hide = Theme.plusHideFavsTab;
                    // The Favorites folder is seeded from favsDialogs. Ids are narrowed to int,
                    // and ids already present are skipped.
                    for (int a = 0, N = messagesController.favsDialogs.size(); a < N; a++) {
                        long did = messagesController.favsDialogs.get(a);
                        if (!filter.alwaysShow.contains((int) did)) {
                            filter.alwaysShow.add((int) did);
                        }
                    }
                    break;
                case 27:
                    filter.name = LocaleController.getString("Administrator", R.string.Administrator);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    filter.hide = Theme.plusHideAdminTab;
                    // The Administrator folder is seeded from the type 27 dialogs list, taking
                    // only TL_dialog entries.
                    for (int a = 0, N = messagesController.getDialogsByType(type, 0).size(); a < N; a++) {
                        if(messagesController.getDialogsByType(type, 0).get(a) instanceof TLRPC.TL_dialog) {
                            long did = ((TLRPC.TL_dialog) messagesController.getDialogsByType(type, 0).get(a)).id;
                            if (!filter.alwaysShow.contains((int) did)) {
                                filter.alwaysShow.add((int) did);
                            }
                        }
                    }
                    break;
                case 28:
                    filter.name = LocaleController.getString("FilterUnread", R.string.FilterUnread);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_ALL_CHATS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_READ;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    filter.hide = Theme.plusHideUnreadTab;
                    break;
                case 29:
                    filter.name = LocaleController.getString("FilterUnmuted", R.string.FilterUnmuted);
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_ALL_CHATS;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_MUTED;
                    filter.flags |= MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED;
                    filter.hide = Theme.plusHideUnmutedTab;
                    break;
                default:
                    return null;
            }
            // The folder is registered by type before the save, so a call made during the save
            // finds it instead of creating another.
            messagesController.dialogFiltersByType.put(filter.type, filter);
            // The save receives its own copies of the lists, separate from the filter's fields.
            final ArrayList<Integer> alwaysShow = new ArrayList<>(filter.alwaysShow);
            final ArrayList<Integer> neverShow = new ArrayList<>(filter.neverShow);
            final LongSparseArray<Boolean> pinnedDialogs = filter.pinnedDialogs.clone();
            FilterCreateActivity.saveFilterToServer(filter, filter.flags, filter.name, alwaysShow, neverShow, pinnedDialogs, true, notify, true, true, false, fragment, () -> {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.dialogFiltersUpdated);
            });
        }
        return filter;
    }

    /**
     * Shows a bottom sheet with one checkbox per remote folder, pre-checked when the dialog is in
     * that folder's alwaysShow list. On Save, the dialog is added to or removed from each folder
     * to match. Local folders are skipped, and nothing is shown when there are no remote folders.
     */
    public static void showAddToFolder(BaseFragment fragment, long did) {
        if (fragment == null || fragment.getParentActivity() == null) return;
        AndroidUtilities.runOnUIThread(() -> {
            int currentAccount = UserConfig.selectedAccount;
            final MessagesController messagesController = AccountInstance.getInstance(currentAccount).getMessagesController();
            // The id list always holds just this one dialog, so count is 1 and the count == 1
            // branches below are the ones taken.
            ArrayList<Long> dids = new ArrayList<>();
            dids.add(did);

            int count = dids.size();
            ArrayList<MessagesController.DialogFilter> dialogFilters = new ArrayList<>();
            for (int i = 0; i < messagesController.dialogFilters.size(); i++) {
                MessagesController.DialogFilter dialogFilter = messagesController.dialogFilters.get(i);
                if (dialogFilter.local) continue;

                dialogFilters.add(dialogFilter);
            }

            int filtersCount = dialogFilters.size();
            if (filtersCount > 0) {
                final boolean[] checked = new boolean[filtersCount];
                BottomSheet.Builder builder = new BottomSheet.Builder(fragment.getParentActivity());
                builder.setApplyTopPadding(false);
                builder.setApplyBottomPadding(false);
                LinearLayout linearLayout = new LinearLayout(fragment.getParentActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                for (int a = 0; a < filtersCount; a++) {
                    MessagesController.DialogFilter filter = dialogFilters.get(a);
                    String name = filter.name;
                    ArrayList<Integer> alwaysShow = filter.alwaysShow;
                    if (count == 1) {
                        checked[a] = alwaysShow != null && alwaysShow.contains((int) did);
                    }

                    CheckBoxCell checkBoxCell = new CheckBoxCell(fragment.getParentActivity(), 1);
                    // The tag is the index into checked and dialogFilters, so the click listener
                    // knows which folder it toggles.
                    checkBoxCell.setTag(a);
                    checkBoxCell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
                    linearLayout.addView(checkBoxCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
                    checkBoxCell.setText(name, "", checked[a], true);
                    checkBoxCell.setTextColor(Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_dialogTextBlack));
                    checkBoxCell.setOnClickListener(v -> {
                        CheckBoxCell cell = (CheckBoxCell) v;
                        Integer t = (Integer) cell.getTag();
                        checked[t] = !checked[t];
                        cell.setChecked(checked[t], true);
                    });
                }

                BottomSheet.BottomSheetCell doneButton = new BottomSheet.BottomSheetCell(fragment.getParentActivity(), 1);
                doneButton.setBackgroundDrawable(Theme.getSelectorDrawable(false));
                doneButton.setTextAndIcon(LocaleController.getString("Save", R.string.Save).toUpperCase(), 0);
                doneButton.setTextColor(Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_dialogTextBlue2));
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.create().dismiss();
                        AndroidUtilities.runOnUIThread(() -> {
                            // Each folder is compared with its checkbox. Unchecked removes the
                            // dialog from alwaysShow and unpins it; checked adds it to alwaysShow
                            // and removes it from neverShow. A folder whose lists did not change
                            // is not saved.
                            for (int a = 0; a < filtersCount; a++) {
                                MessagesController.DialogFilter filter = dialogFilters.get(a);
                                // alwaysShow and neverShow hold int ids, so the dialog id is
                                // narrowed before the contains checks.
                                int lowerId = (int) did;
                                ArrayList<Integer> newAlwaysShow = new ArrayList<>(filter.alwaysShow);
                                ArrayList<Integer> newNeverShow = new ArrayList<>(filter.neverShow);
                                LongSparseArray<Boolean> pinnedDialogs = filter.pinnedDialogs.clone();
                                boolean changed = false;
                                if (!checked[a]) {
                                    if (newAlwaysShow.contains(lowerId)) {
                                        for (int b = 0; b < newAlwaysShow.size(); b++) {
                                            if (did == newAlwaysShow.get(b)) {
                                                newAlwaysShow.remove(b);
                                                pinnedDialogs.remove(did);
                                                changed = true;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    if (count == 1) {
                                        if (!newAlwaysShow.contains(lowerId)) {
                                            newAlwaysShow.add(lowerId);
                                            changed = true;
                                        }
                                        if (newNeverShow.contains(lowerId)) {
                                            for (int b = 0; b < newNeverShow.size(); b++) {
                                                if (did == newNeverShow.get(b)) {
                                                    newNeverShow.remove(b);
                                                    changed = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        for (int b = 0; b < count; b++) {
                                            int id = (int) (long) dids.get(b);
                                            if (!newAlwaysShow.contains(id)) {
                                                newAlwaysShow.add(id);
                                                changed = true;
                                            }
                                            if (newNeverShow.contains(lowerId)) {
                                                for (int c = 0; c < newNeverShow.size(); c++) {
                                                    if (did == newNeverShow.get(c)) {
                                                        newNeverShow.remove(c);
                                                        changed = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (changed) {
                                    FilterCreateActivity.saveFilterToServer(filter, filter.flags, filter.name, newAlwaysShow, newNeverShow, pinnedDialogs, false, false, false, false, false, fragment, () -> {
                                        showToast(fragment.getParentActivity(), LocaleController.formatString("FolderUpdated", R.string.FolderUpdated, filter.name));
                                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogFiltersUpdated);
                                    });
                                    // Changes to a favorites folder are mirrored into the local
                                    // favorites list and the repository through updateFavs.
                                    if (isFavFilter(filter)) {
                                        updateFavs(currentAccount, did);
                                    }
                                }
                            }
                        });
                    }
                });
                ScrollView scrollView = new ScrollView(fragment.getParentActivity());
                scrollView.addView(linearLayout);
                LinearLayout container = new LinearLayout(fragment.getParentActivity());
                container.setOrientation(LinearLayout.VERTICAL);
                // The scroll view takes the remaining height with weight 1, so the Save button
                // stays at the bottom.
                container.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f, 3));
                container.addView(doneButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
                builder.setCustomView(container);
                fragment.showDialog(builder.create());
            }
        });
    }

    /**
     * Toggles the dialog's favorite state. If favsDialogs already contains the dialog, it is
     * removed from the type 26 list of its folder; otherwise it is added. The repository then
     * stores the opposite of the old state together with whether the dialog is hidden. Nothing
     * happens when the dialog is not in dialogs_dict.
     */
    public static void updateFavs(int currentAccount, long did){
        boolean fav = MessagesController.getInstance(currentAccount).favsDialogs.contains(did);
        TLRPC.Dialog dialog = MessagesController.getInstance(currentAccount).dialogs_dict.get(did);
        if(dialog == null)
            return;
        if (fav) {
            MessagesController.getInstance(currentAccount).getDialogs(26, dialog.folder_id).remove(dialog);
        } else {
            MessagesController.getInstance(currentAccount).getDialogs(26, dialog.folder_id).add(dialog);
        }

        PlusRepository.getInstance(currentAccount).insertOrUpdateFavorite(new DialogEntity(
                UserConfig.getInstance(currentAccount).clientUserId
                ,did
                ,!fav
                ,MessagesController.getInstance(currentAccount).hiddenDialogs.contains(did)
        ));
    }

    /**
     * Matches type 26, or a name equal to Favorites in the current language or in English, so
     * remote folders with that name count too.
     */
    public static boolean isFavFilter(MessagesController.DialogFilter filter){
        return (filter.type == 26 ||
                filter.name.equals(LocaleController.getString("Favorites", R.string.Favorites)) ||
                filter.name.equals(LocaleController.getEnglishString(R.string.Favorites)));
    }

    /**
     * After confirmation, deletes every folder of the current account from storage and clears the
     * controller's list and both lookup maps. With withRestart it also sets localFiltersLoaded_ to
     * false and restarts the app after 500 ms. The fragment must have a parent activity for the
     * dialog.
     */
    public static void resetFolders(BaseFragment fragment, boolean withRestart) {
        AndroidUtilities.runOnUIThread(() -> {
            final int currentAccount = UserConfig.selectedAccount;
            final MessagesController messagesController = AccountInstance.getInstance(currentAccount).getMessagesController();
            final MessagesStorage messagesStorage = AccountInstance.getInstance(currentAccount).getMessagesStorage();

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setMessage(LocaleController.getString("ResetFolders", R.string.ResetFolders));
            builder.setPositiveButton(LocaleController.getString("Yes", R.string.Yes).toUpperCase(), (dialog, which) -> {
                ArrayList<MessagesController.DialogFilter> dialogFilters = messagesController.dialogFilters;
                for (int i = 0, count = dialogFilters.size(); i < count; i++) {
                    messagesStorage.deleteDialogFilter(dialogFilters.get(i));
                }
                messagesController.dialogFilters.clear();
                messagesController.dialogFiltersById.clear();
                messagesController.dialogFiltersByType.clear();
                if (withRestart) {
                    MessagesController.getMainSettings(currentAccount).edit().putBoolean("localFiltersLoaded_", false).apply();
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.restartApp();
                        }
                    }, 500);
                }
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            fragment.showDialog(builder.create());
        });
    }

    public static boolean setPlusValue(Context context, String url) {
        // key and value come from the query. A missing parameter gives null, which the overload
        // rejects with false before any dialog.
        Uri uri = Uri.parse(url);
        // A link's force parameter is not passed on, so a link always asks for confirmation first.
        return setPlusValue(context, uri.getQueryParameter("key"), uri.getQueryParameter("value"), null);
    }

    /**
     * Applies one setting to the plusconfig preferences and then refreshes Theme's plus settings.
     * The value is classified in this order: true or false, an integer, the word reset, and
     * finally the key resetplus. Returns true when something was stored, removed or acted on.
     * Otherwise it returns false, but the editor is still applied and the settings refreshed.
     */
    public static boolean setPlusValue(String key, String value){
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return false;

        boolean updated = false;
        SharedPreferences.Editor editor = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Context.MODE_PRIVATE).edit();

        if(value.equals("true") || value.equals("false")){
            // Some keys act instead of storing. deleteHiddenPasscode and cleanupDatabase with true
            // act and return without writing the flag, while resetChats resets the dialogs and is
            // still stored as a boolean.
            if(key.equals("deleteHiddenPasscode") && value.equals("true")){
                PlusSettings.deleteHiddenPasscode();
                Utilities.restartApp();
                return true;
            } else if(key.equals("cleanupDatabase") && value.equals("true")){
                MessagesStorage.getInstance(UserConfig.selectedAccount).cleanup(false);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.restartApp();
                    }
                }, 500);
                return true;
            } else if(key.equals("resetChats") && value.equals("true")){
                MessagesController.getInstance(UserConfig.selectedAccount).forceResetDialogs();
            }

            editor.putBoolean(key, Boolean.parseBoolean(value));
            updated = true;
        } else if(isInteger(value)){
            // maxaccount takes values up to 10 and restarts the app; a larger number falls through
            // and is only stored as an int.
            if(key.equals("maxaccount")){
                try {
                    if (Integer.parseInt(value) <= 10) {
                        UserConfig.setMaxAccountCount(Integer.parseInt(value));
                        Utilities.restartApp();
                        return true;
                    }
                }catch (NumberFormatException ex){
                    ex.printStackTrace();
                }
            } else if (key.equals("cleanupDatabase")) {
                try {
                    // An integer cleanupDatabase value is the account index to clean, so 1 cleans
                    // account 1's storage, and then the app restarts.
                    MessagesStorage.getInstance(Integer.parseInt(value)).cleanup(false);
                    Utilities.restartApp();
                    return true;
                }catch (NumberFormatException ex){
                    ex.printStackTrace();
                }
            }
            // Example: the value 14 is stored with putInt as 14. The boolean check runs first, so
            // true and false never reach this branch.
            editor.putInt(key, Integer.parseInt(value));
            updated = true;
        } else if(value.equals("reset")){
            editor.remove(key);
            updated = true;

        } else if(key.equals("resetplus")){
            // resetplus clears every plusconfig entry, whatever its value, unless that value was
            // already handled by an earlier branch.
            editor.clear();
            updated = true;
        }

        editor.apply();
        Theme.updatePlusPrefs();

        return updated;
    }

    /**
     * Always returns false, whether the value was applied, asked about or rejected. Without force,
     * a null context means nothing happens. Otherwise a dialog shows key: value, and only OK
     * applies it and rebuilds the fragments of a LaunchActivity.
     */
    public static boolean setPlusValue(final Context context, String key, final String value, final String force){
        // force "true" applies the value directly; without it, it asks for confirmation first.
        // Links (?key={key}&value={value}) never pass force.

        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return false;

        if(!TextUtils.isEmpty(force) && force.equals("true")){
            PlusUtils.setPlusValue(key, value);
            if(context instanceof LaunchActivity) {
                ((LaunchActivity) context).rebuildAllFragments(true);
            }
            return false;
        }

        if(context == null){
            return false;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("ApplyTheme", R.string.ApplyTheme));
        builder.setMessage(key + ": " +  value);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlusUtils.setPlusValue(key, value);
                if(context instanceof LaunchActivity) {
                    ((LaunchActivity) context).rebuildAllFragments(true);
                }
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.show();

        return false;
    }

    /**
     * Translates into the last language picked in showLanguageSelector, or passes null as the
     * target when none has been picked.
     */
    public static void showTranslateDialog(Context context, String text){
        showTranslateDialog(context, text, !TextUtils.isEmpty(lastLangSelection) ? lastLangSelection : null, null);
    }

    public static void showTranslateDialog(Context context, String text, TranslateCallBack back){
        showTranslateDialog(context, text, !TextUtils.isEmpty(lastLangSelection) ? lastLangSelection : null, back);
    }

    /**
     * Only one translation progress dialog exists at a time: a new request dismisses the previous
     * one before creating its own.
     */
    @SuppressLint("StaticFieldLeak")
    private static AlertDialog progressDialog;
    /**
     * Starts a translation and shows the result with four choices. OK passes the text to back.
     * Language picks a target from the named languages and translates again, and a long press on
     * it picks from every supported code. Copy puts the text on the clipboard. A failure shows a
     * retry dialog, and an unsupported request shows the reason.
     */
    public static void showTranslateDialog(Context context, String text, String toLanguage, TranslateCallBack back){
        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = new AlertDialog(context, 3);
        // The progress dialog is shown with a 400 ms delay and is dismissed by every callback.
        progressDialog.showDelayed(400);

        BaseTranslationEngine.translate(text, toLanguage, new BaseTranslationEngine.TranslateCallBack() {
            private String fromLang;
            private String toLang;

            @Override
            public void onSuccess(String result, String fromLang, String toLang) {
                // The language pair is kept on the callback object, so the one-argument onSuccess
                // can title the dialog fromLang-toLang.
                this.fromLang = fromLang;
                this.toLang = toLang;
                onSuccess(result);
            }

            @Override
            public void onSuccess(String result) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                if (!TextUtils.isEmpty(fromLang))
                    builder.setTitle(fromLang + "-" + toLang);

                builder.setMessage(result);
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK).toUpperCase(), (dialog, which) -> {
                    if (back != null) {
                        back.onSuccess(result);
                    }
                });

                builder.setNegativeButton(LocaleController.getString("Language", R.string.Language), (dialog, which) -> {
                   showLanguageSelector(context, text, back, false);
                });

                builder.setNeutralButton(LocaleController.getString("Copy", R.string.Copy), (dialog, which) -> {
                    AndroidUtilities.addToClipboard(result);
                });

                AlertDialog dialog = builder.show();
                // A long press opens the full language list and closes this dialog; returning
                // false does not consume the press.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showLanguageSelector(context, text, back, true);
                        dialog.dismiss();
                        return false;
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(LocaleController.getString("TranslateFailed", R.string.TranslateFailed) + (ex != null ? "\n\n" + ex.getClass() : ""));
                // Retry goes through the two-argument overload, so it uses the last selected
                // language and passes no callback.
                builder.setPositiveButton(LocaleController.getString("Retry", R.string.Retry), (dialog, which) -> {
                   showTranslateDialog(context, text);
                });
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                builder.show();
            }

            // Shows the unsupported message with a Cancel button only.
            public void onUnsupported(String ex) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(LocaleController.getString("TranslateApiUnsupported", R.string.TranslateApiUnsupported) + "\n\n" + ex);
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                builder.show();
            }
        });
    }

    /**
     * These three fields are cached between calls. The codes and their labels are index-aligned,
     * so a clicked position picks the matching code.
     */
    private static String lastLangSelection;
    private static List<String> targetLanguagesArray;
    private static List<String> targetLanguagesNamesArray;
    /**
     * Lists target languages and translates text again into the one picked, or reports the pick
     * through onChanged when text is null. With allLangs false, only codes that LocaleController
     * can name are listed. With allLangs true, every code is listed, labelled with its name when
     * one is known. The lists are cached and rebuilt only when the cached kind does not match the
     * request.
     */
    public static void showLanguageSelector(Context context, String text, TranslateCallBack back, boolean allLangs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("Language", R.string.Language));

        List<String> supported = new ArrayList<>(GoogleWebTranslationEngine.getInstance().loadTargetLanguages());
        int supportedLanguageSize = supported.size();

        int actualArraySize = (targetLanguagesArray != null ? targetLanguagesArray.size() : 0);
        // The lists are rebuilt when nothing is cached, when a short list is wanted but the cache
        // is as long as the full list, or when the full list is wanted but the cache is shorter.
        // Example: with 100 supported codes of which 3 lack names, a short request caches 97; a
        // later full request sees 97 < 100 and rebuilds all 100. If every code has a name, the
        // short list has full length, so each short request rebuilds.
        if (actualArraySize == 0 || (!allLangs && actualArraySize == supportedLanguageSize) || (allLangs && actualArraySize < supportedLanguageSize)) {
            targetLanguagesArray = new ArrayList<>(supported);
            targetLanguagesNamesArray = allLangs ? new ArrayList<>(supported) : new ArrayList<>();
            ArrayList<String> invalidLangCodeList = new ArrayList<>();
            for (int a = 0, N = targetLanguagesArray.size(); a < N; a++) {
                String lang_code = targetLanguagesArray.get(a);
                String name = LocaleController.getLanguageName(lang_code);
                // Codes without a name are dropped from the short list but kept as bare codes in
                // the full list. Example: supported en and xx with only en named gives codes [en]
                // and labels [Name en] when short, and codes [en, xx] with labels [Name en, xx]
                // when full.
                if (TextUtils.isEmpty(name)) {
                    if (!allLangs)
                        invalidLangCodeList.add(lang_code);
                    continue;
                }
                if (!allLangs)
                    targetLanguagesNamesArray.add(name + " " + lang_code);
                else
                    targetLanguagesNamesArray.set(a, name + " " + lang_code);
            }
            if (!allLangs) {
                // Removing the unnamed codes after the loop keeps the code list aligned with the
                // labels built inside it.
                for (int a = 0, N = invalidLangCodeList.size(); a < N; a++) {
                    String lang_code = invalidLangCodeList.get(a);
                    targetLanguagesArray.remove(lang_code);
                }
            }
        }

        builder.setItems(targetLanguagesNamesArray.toArray(new CharSequence[targetLanguagesNamesArray.size()]), (dialog, which) -> {
            // The pick is remembered for later showTranslateDialog calls and stored as the
            // translation language. With text present it translates again; otherwise back receives
            // onChanged.
            lastLangSelection = targetLanguagesArray.get(which);
            PlusSettings.translationLanguage = lastLangSelection;
            if (text != null)
                PlusUtils.showTranslateDialog(context, text, targetLanguagesArray.get(which), back);
            else if(back != null)
                back.onChanged(lastLangSelection);
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.show();
    }

    /**
     * Only onSuccess must be implemented; onChanged and onProviderChanged default to doing
     * nothing, for callers that use no language or provider selector.
     */
    public interface TranslateCallBack {
        void onSuccess(String result);

        default void onChanged(String lang){}
        default void onProviderChanged(int provider){}
    }

    /**
     * The clicked index is the provider value: 0 for the first entry and 1 for the second. It is
     * set on the field and through setTranslationProvider, then reported through
     * onProviderChanged.
     */
    public static void showProviderSelector(Context context, TranslateCallBack back) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("TranslationProvider", R.string.TranslationProvider));
        List<String> providerList = new ArrayList<>();
        providerList.add(LocaleController.getString("ProviderGoogleTranslate", R.string.ProviderGoogleTranslate));
        providerList.add(LocaleController.getString("ProviderYandex", R.string.ProviderYandex));
        builder.setItems(providerList.toArray(new CharSequence[providerList.size()]), (dialog, translationProvider) -> {
            PlusSettings.translationProvider = translationProvider;
            PlusSettings.setTranslationProvider(translationProvider);
            if(back != null)
                back.onProviderChanged(translationProvider);
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.show();
    }

    /**
     * Replaces the message text in place and rebuilds what depends on it. When a caption exists it
     * is cleared, regenerated from the new text and forceUpdate is set. Then the text layout is
     * rebuilt and the cell re-laid out and redrawn. Only the local object changes; nothing is
     * sent.
     */
    public static void setMessageContent(MessageObject messageObject, ChatMessageCell chatMessageCell, String newSelection) {
        messageObject.messageOwner.message = newSelection;
        if (messageObject.caption != null) {
            messageObject.caption = null;
            messageObject.generateCaption();
            messageObject.forceUpdate = true;
        }
        messageObject.applyNewText();
        messageObject.resetLayout();
        chatMessageCell.requestLayout();
        chatMessageCell.invalidate();
    }

    /**
     * Restores a backup archive in two steps. doInBackground unzips the archive passed to execute
     * into the cache dir. onPostExecute, on the UI thread, loads the extracted preference and
     * database files into place, then restarts through the delegate or directly. The delegate's
     * onError may be called from either step.
     */
    public static class restoreAsyncTask extends AsyncTask<File, Void, Void> {

        private RestoreAsyncTaskDelegate delegate;

        public restoreAsyncTask(RestoreAsyncTaskDelegate restoreAsyncTaskDelegate) {
            this.delegate = restoreAsyncTaskDelegate;
        }

        /**
         * The paths that extraction is expected to produce in the cache dir; onPostExecute checks
         * which of them exist.
         */
        private File files[] = new File[6];

        @Override
        protected Void doInBackground(File... files) {
            String cacheDir = ApplicationLoader.applicationContext.getCacheDir().getAbsolutePath() + "/";

            this.files[0] = new File(cacheDir + "plus");
            this.files[1] = new File(cacheDir + "plus1");
            this.files[2] = new File(cacheDir + "plus2");
            this.files[3] = new File(cacheDir + "plusconfig");
            this.files[4] = new File(cacheDir + "categories");
            this.files[5] = new File(cacheDir + "mark");


            ZipManager zipManager = new ZipManager();

            try {
                // Here files is the method argument, which shadows the field, so the archive
                // passed to execute is what gets unzipped. A failure reports onError from the
                // worker thread, and onPostExecute still runs afterwards.
                zipManager.unzip(files[0], cacheDir);
            } catch (Exception e) {
                e.printStackTrace();
                if (delegate != null) {
                    delegate.onError(e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Preferences are restored independently of the database. Accounts other than 0 use a
            // suffixed name: for account 2 the categories file loads as categories2, and for
            // account 0 as categories.
            if (files[3].exists()) {
                Utilities.loadPrefFromCache("plusconfig", "plusconfig", true);
            }
            if (files[4].exists()) {
                Utilities.loadPrefFromCache("categories", "categories" + (UserConfig.selectedAccount != 0 ? UserConfig.selectedAccount : ""), true);
            }
            if (files[5].exists()) {
                Utilities.loadPrefFromCache("mark", "mark" + (UserConfig.selectedAccount != 0 ? UserConfig.selectedAccount : ""), true);
            }
            // The database is restored only when all three files exist and each loadDBFromCache
            // call returns 4. The calls run in order and stop at the first other result, and then
            // neither a restart nor an error callback follows.
            if (files[0].exists() && files[1].exists() && files[2].exists()) {

                if (Utilities.loadDBFromCache("plus", "plus", true) == 4 && Utilities.loadDBFromCache("plus1", "plus-shm", true) == 4 && Utilities.loadDBFromCache("plus2", "plus-wal", true) == 4) {
                    if (delegate != null) {
                        delegate.onRestart();
                    } else {
                        Utilities.restartApp();
                    }
                }
            } else {
                // A missing database file reports ErrorOccurred, even when preferences above were
                // restored.
                if (delegate != null) {
                    delegate.onError(LocaleController.formatString("ErrorOccurred", R.string.ErrorOccurred));
                }
            }
        }


        public interface RestoreAsyncTaskDelegate {
            void onError(String error);

            void onRestart();
        }
    }

    /**
     * Accepts an optional leading minus followed by digits: 42 and −42 pass, while the empty
     * string, a lone minus and 4-2 fail.
     */
    public static boolean isInteger2(String str) {
        if(str.length() == 0)
            return false;

        for (int i = 0; i < str.length(); i++) {
            if(i == 0 && str.charAt(i) == '-') {
                if(str.length() == 1)
                    return false;
                else
                    continue;
            }
            // Character.digit accepts any Unicode decimal digit, not only 0 to 9, and there is no
            // length limit, so 12345678901 passes even though it does not fit in an int.
            if (Character.digit(str.charAt(i), 10) < 0) return false;
        }
        return true;
    }

    /**
     * True when the trimmed text is one int token: 12 and −7 pass, 12a and 1 2 fail, and
     * 2147483648 fails because it does not fit in an int.
     */
    public static boolean isInteger(String input) {
        final Scanner sc = new Scanner(input.trim());
        if (!sc.hasNextInt(10)) return false;
        sc.nextInt(10);
        return !sc.hasNext();
    }

    /**
     * Uses the same flag table as setFilterEmoticonByFlags, but returns the emoji, or null for
     * unmatched flags, and neither looks at a type nor saves anything.
     */
    public static String getFilterEmoticonByFlags(int flags) {
        // the 0x2000000 bit is ignored when matching
        if ((flags & 0x2000000) != 0) {
            flags -= 0x2000000;
        }
        switch (flags) {
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 131
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 129
            case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 130
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS | MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS: // 3
            case MessagesController.DIALOG_FILTER_FLAG_CONTACTS:
            case MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS:
                return "👤";
            case MessagesController.DIALOG_FILTER_FLAG_GROUPS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 132
            case MessagesController.DIALOG_FILTER_FLAG_GROUPS: // 4
                return "👥";
            case MessagesController.DIALOG_FILTER_FLAG_CHANNELS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 136
            case MessagesController.DIALOG_FILTER_FLAG_CHANNELS: // 8
                return "📢";
            case MessagesController.DIALOG_FILTER_FLAG_BOTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED: // 144
            case MessagesController.DIALOG_FILTER_FLAG_BOTS: // 16
                return "🤖";
            case 63:
            case 191:
                return "🔔";
            case 95:
            case 223:
                return "✅";
            default:
                return null;
        }
    }

    /**
     * Searches the chat with the account's own user id for document messages whose file name ends
     * in .data, and hands each latest result list to the delegate on the UI thread. Requests are
     * numbered, so late responses from superseded searches are dropped.
     */
    public static class SearchSettingsOnCloud {
        private Runnable searchRunnable;
        private int searchesInProgress;
        private int currentAccount;
        protected ArrayList<MessageObject> globalSearch = new ArrayList<>();
        private ArrayList<MessageObject> searchResult = new ArrayList<>();
        private SearchSettingsOnCloudDelegate delegate;
        /**
         * reqId is the request in flight, or 0 for none. lastReqId numbers the requests, so only
         * the newest result is delivered.
         */
        private int reqId = 0;
        private int lastReqId;
        private int classGuid;

        public interface SearchSettingsOnCloudDelegate{
            void onCompleted(ArrayList<MessageObject> arrayList);
        }

        /**
         * Starts a search for .data files as soon as the object is created.
         */
        public SearchSettingsOnCloud(BaseFragment fragment, SearchSettingsOnCloudDelegate delegate){
            classGuid = fragment.getClassGuid();
            currentAccount = fragment.getCurrentAccount();
            this.delegate = delegate;
            final UserConfig config = fragment.getUserConfig();

            queryServerSearch(".data", 0, config.clientUserId);
        }

        public void queryServerSearch(final String query, final int offset_id, long did) {
            int low_id = (int) did;

            // A zero id has no peer, so nothing is sent.
            if (low_id == 0) {
                return;
            }

            // A request still running is cancelled and its count taken back before a new one
            // starts.
            if (reqId != 0) {
                ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(reqId, true);
                reqId = 0;
                searchesInProgress--;
            }
            if (query == null || query.length() == 0) {
                globalSearch.clear();
                lastReqId = 0;
                return;
            }
            TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
            req.limit = 10;
            req.offset_id = offset_id;
            req.filter = new TLRPC.TL_inputMessagesFilterDocument();
            req.q = query;
            req.peer = MessagesController.getInstance(currentAccount).getInputPeer(low_id);
            if (req.peer == null) {
                return;
            }
            final int currentReqId = ++lastReqId;
            searchesInProgress++;
            reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                ArrayList<MessageObject> objects = new ArrayList<>();
                if (error == null) {
                    TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;

                    for (int a = 0; a < res.messages.size(); a++) {
                        TLRPC.Message message = res.messages.get(a);
                        // When paging, messages newer than offset_id are skipped.
                        if (offset_id != 0 && message.id > offset_id) {
                            continue;
                        }

                        MessageObject ob = new MessageObject(currentAccount, message, false, true);
                        // Results are narrowed to documents whose name ends in .data, since the
                        // query text alone does not guarantee that.
                        if(!ob.getDocumentName().endsWith(".data")){
                            continue;
                        }
                        objects.add(ob);
                    }
                }
                AndroidUtilities.runOnUIThread(() -> {
                    // A reqId of 0 means the request was cancelled meanwhile, so its results are
                    // dropped. Only the response matching the latest lastReqId is stored and
                    // delivered, and only then is searchesInProgress decremented.
                    if (reqId == 0) {
                        return;
                    }
                    if (currentReqId == lastReqId) {
                        globalSearch=objects;
                        searchesInProgress--;
                        if (delegate != null) {
                            delegate.onCompleted(objects);
                        }
                    }
                    reqId = 0;
                });
            }, ConnectionsManager.RequestFlagFailOnServerErrors);
            // Binding to the fragment's class guid groups this request with that fragment's other
            // requests.
            ConnectionsManager.getInstance(currentAccount).bindRequestToGuid(reqId, classGuid);
        }

        /**
         * Debounces input: each call cancels the pending query and schedules a new one 300 ms
         * later, so only the last text typed within that window is sent. An empty query instead
         * clears both result lists and cancels any running request.
         */
        public void search(String query){
            if (searchRunnable != null) {
                AndroidUtilities.cancelRunOnUIThread(searchRunnable);
                searchRunnable = null;
            }

            if (TextUtils.isEmpty(query)) {
                if (!searchResult.isEmpty() || !globalSearch.isEmpty() || searchesInProgress != 0) {
                    searchResult.clear();
                    globalSearch.clear();
                    if (reqId != 0) {
                        ConnectionsManager.getInstance(currentAccount).cancelRequest(reqId, true);
                        reqId = 0;
                        searchesInProgress--;
                    }
                }

                return;
            }

            searchRunnable = () -> {
                queryServerSearch(query, 0, UserConfig.getInstance(currentAccount).clientUserId);
            };
            AndroidUtilities.runOnUIThread(searchRunnable, 300);
        }
    }

    /**
     * Writes and reads flat zip archives for the backup and restore code.
     */
    public static class ZipManager {

        private static final int BUFFER_SIZE = 8192;
        /**
         * When true, zip deletes each source file after adding it; nothing in this class changes
         * the value.
         */
        private boolean delete = true;

        /**
         * Writes each path as a flat entry named after its last path segment, so
         * /data/cache/plusconfig becomes plusconfig. Any exception is printed and swallowed, which
         * can leave a partial archive and, with delete on, some sources already removed.
         */
        public void zip(String[] _files, String zipFile) {
            try {
                BufferedInputStream origin = null;
                FileOutputStream dest = new FileOutputStream(zipFile);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                byte data[] = new byte[BUFFER_SIZE];

                for (int i = 0; i < _files.length; i++) {
                    FileInputStream fi = new FileInputStream(_files[i]);
                    origin = new BufferedInputStream(fi, BUFFER_SIZE);

                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                    if (delete) {
                        File file = new File(_files[i]);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Extracts every entry into targetDirectory, creating folders as needed and overwriting
         * existing files. A file entry whose canonical path falls outside the target throws
         * SecurityException. The input stream is closed in every case, and exceptions reach the
         * caller.
         */
        public void unzip(File zipFile, String targetDirectory) throws Exception {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile.getCanonicalFile())));
            try {
                // The trailing separator makes the prefix check exact: without it, a target /cache
                // would also accept /cache2/x.
                String canonicalTarget = new File(targetDirectory).getCanonicalPath() + File.separator;
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((ze = zis.getNextEntry()) != null) {
                    File file = new File(targetDirectory, ze.getName());
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (ze.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Example: an entry ../x resolves to the target's parent and throws before
                    // anything is written.
                    if (!file.getCanonicalPath().startsWith(canonicalTarget)) {
                        throw new SecurityException("Zip entry is outside of the target directory");
                    }
                    dir.mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        while ((count = zis.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        try {
                            // do this in finally so as to not squelch possible
                            // exception
                            out.close();
                        } catch (IOException e) {
                            // A file whose stream fails to close is deleted and the error
                            // rethrown, so no half-written file remains under that name.
                            file.delete();
                            throw e;
                        }
                    }
                }
            } finally {
                zis.close();
            }
        }


    }

    /**
     * Replaces the Distribute SDK's release prompt with a non-cancelable dialog. Download reports
     * UPDATE. Ignore, offered only for non-mandatory releases, reports POSTPONE and then asks for
     * an ignore period through showIgnoredDialog. On Android 5.1 and older, an extra button opens
     * the download URL with ACTION_VIEW.
     */
    public static class customDistributeListener implements DistributeListener {

        @Override
        public boolean onReleaseAvailable(final Activity activity, ReleaseDetails details) {

            final String version = details.getShortVersion();
            final int code = details.getVersion();
            final String releaseNotes = details.getReleaseNotes();
            final Uri uri = details.getDownloadUrl();

            /* Build the message. */
            StringBuilder messageBuilder = new StringBuilder();
            // The message starts with the app name, short version and version code, for example
            // App 1.2 (34), followed by a blank line and the release notes.
            messageBuilder
                    .append(String.format(
                            "%1$s %2$s (%3$d)",
                            AppNameHelper.getAppName(activity),
                            version,
                            code));
            messageBuilder
                    .append("\n\n")
                    .append(releaseNotes);
            final String message = messageBuilder.toString();

            /* Show a dialog. */
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.appcenter_distribute_update_dialog_title));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.appcenter_distribute_update_dialog_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Distribute.notifyUpdateAction(UpdateAction.UPDATE);
                }
            });
            if (!details.isMandatoryUpdate()) {
                builder.setNegativeButton(R.string.appcenter_distribute_update_failed_dialog_ignore, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Distribute.notifyUpdateAction(UpdateAction.POSTPONE);
                        showIgnoredDialog(activity);
                    }
                });
            }
            if (uri != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                final String url = uri.toString();
                builder.setNeutralButton("APPCENTER", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // When the text does not contain downloadUrl:, indexOf gives −1 and
                            // the +1 makes the substring start at 0, so the whole URL is used.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(url.indexOf("downloadUrl:") + 1)));
                            activity.startActivity(intent);
                        } catch (Exception ade) {
                            ade.printStackTrace();
                        }
                    }
                });
            }
            // Not cancelable, so the dialog closes only through one of its buttons.
            builder.setCancelable(false);
            builder.create().show();

            /* Notify SDK that a dialog has been shown. */
            return true;
        }
    }

    /**
     * Pages through the dialog list of folder 0 behind a cancelable progress dialog, then reports
     * onCompleted. It listens for dialogsNeedReload, and each notification that shows growth
     * requests the next page and restarts a 150 ms timer. When the timer fires without further
     * growth, or on cancel or an empty list, the progress is dismissed and the observer removed.
     */
    public static class LoadAllChats implements NotificationCenter.NotificationCenterDelegate, DialogInterface.OnCancelListener {

        private LoadAllChatsDelegate delegate;
        private int count;
        private int loadSize;
        private int currentAccount;
        /**
         * Page size for each loadDialogs call, read from Theme when the object is created.
         */
        private int loadChatQ = Theme.plusChatsToLoad;
        private Runnable dismissProgressRunnable;
        private AlertDialog progressDialog;
        private MessagesController messagesController;
        private boolean progressCancelled;
        private int folderId = 0;
        private boolean forceResetDialogs;
        /**
         * fromCache stays true and forceResetDialogs stays false in this class, so the first
         * branch in load depends only on dialogsDidLoad.
         */
        private boolean fromCache = true;
        /**
         * Static, so once one instance has started a load, later instances in the process skip
         * loading and go straight to loadAll.
         */
        private static boolean dialogsDidLoad;
        private int totalChatsCount;

        /**
         * Never set to true here, so the progress message stays Loading without a count.
         */
        private boolean showProgress = false;

        public interface LoadAllChatsDelegate{
            void onCompleted();
            void onCancel();
        }

        /**
         * Loading starts in the constructor, so setLoadAllChatsDelegate can only be called after
         * it; the work itself is posted to the UI thread, the loading branch after 100 ms.
         */
        public LoadAllChats(Context context){
            load(context);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Records the cancel, so a notification already under way completes the task instead
            // of requesting another page.
            progressCancelled = true;
            dismissProgress();
            if(delegate != null){
                delegate.onCancel();
            }
        }

        public void load(Context context){
            currentAccount = UserConfig.selectedAccount;
            messagesController = MessagesController.getInstance(currentAccount);
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.dialogsNeedReload);

            progressDialog = new AlertDialog(context, 3);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);

            if((!fromCache && messagesController.isServerDialogsEndReached(folderId)) || dialogsDidLoad) {
                AndroidUtilities.runOnUIThread(this::loadAll);
            } else {
                AndroidUtilities.runOnUIThread(() -> {
                    progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
                    progressDialog.show();
                    messagesController.loadDialogs(folderId, -1, loadChatQ, fromCache);
                    if(!forceResetDialogs){
                        dialogsDidLoad = true;
                    }
                }, 100);
            }
        }


        public void setLoadAllChatsDelegate(LoadAllChatsDelegate delegate){
            this.delegate = delegate;
        }

        /**
         * Records how many dialogs the folder now holds, reports completion and stops listening.
         */
        private void loadAll() {
            totalChatsCount = messagesController.getDialogs(folderId).size();
            if(delegate != null){
                delegate.onCompleted();
            }
            finish();
        }

        public void finish() {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.dialogsNeedReload);
        }

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            if (id == NotificationCenter.dialogsNeedReload) {
                // An empty list ends loading at once. While a load is still running the
                // notification is ignored, and a later one decides.
                if (MessagesController.getInstance(currentAccount).getDialogs(folderId).isEmpty()) {
                    completeTask();
                    return;
                }

                if (MessagesController.getInstance(currentAccount).isLoadingDialogs(folderId)) {
                    return;
                }

                if (fromCache || !messagesController.isServerDialogsEndReached(folderId)) {
                    if (progressCancelled) {
                        completeTask();
                        return;
                    }
                    int size = MessagesController.getInstance(currentAccount).getDialogs(folderId).size();
                    // size / loadChatQ is integer division before ceil, so the count is rounded
                    // down to whole pages: 250 dialogs with pages of 100 give 2, then 200.
                    count = (int) Math.ceil(size / loadChatQ);
                    count *= loadChatQ;
                    // If the list did not grow since the last round, no page is requested, and the
                    // 150 ms timer from the previous round then completes the task.
                    if (loadSize >= size) {
                        return;
                    }
                    loadSize = size;
                    if (progressDialog != null && showProgress) {
                        progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading) + " " + count);
                    }

                    messagesController.loadDialogs(folderId, -1, loadChatQ, fromCache);
                    if (dismissProgressRunnable != null) {
                        AndroidUtilities.cancelRunOnUIThread(dismissProgressRunnable);
                    }
                    // Each round restarts a 150 ms timer, and if no growing notification arrives
                    // in time, completeTask runs. The identity check ignores a timer that was
                    // replaced, or cleared by dismissProgress.
                    AndroidUtilities.runOnUIThread(dismissProgressRunnable = new Runnable() {

                        @Override
                        public void run() {
                            if (dismissProgressRunnable != this) return;
                                completeTask();
                        }
                    }, 150);
                    return;
                }
                completeTask();
            }
        }

        private void completeTask() {
            dismissProgress();
            loadAll();
        }

        /**
         * Clearing the runnable field turns any pending timer into a no-op through its identity
         * check; the observer is removed here as well.
         */
        private void dismissProgress() {
            if (dismissProgressRunnable != null) {
                dismissProgressRunnable = null;
            }
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            finish();
        }
    }

    /**
     * onCompleted receives the attach file name when a download starts. onError receives a short
     * code such as UNKNOWN, THEME DOESN'T EXIST or the server's error text.
     */
    public interface getThemeDelegate {
        void onCompleted(String fileName);

        void onError(String error);
    }
}
