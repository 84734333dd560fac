/*
 * Runs each PlusUtils job against a LaunchActivity that Robolectric builds fresh before every
 * test, with account 0's MessagesController and the top fragment of the activity's stack kept in
 * fields. Much of the work under test finishes on other threads and posts back to the paused main
 * looper. The helpers therefore drain that looper, advance its fake clock, or poll until a
 * condition holds. Other helpers find a dialog's views by their text, click them, and read the
 * clipboard or the next started activity. Static flags such as BuildVars.BETA_2, LOGS_ENABLED and
 * UserConfig.selectedAccount outlive a test, so end puts them back after each one.
 */
package org.telegram.messenger;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.ReleaseDetails;
import com.microsoft.appcenter.utils.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.translator.TranslationServer;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.PlusSettings;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of PlusUtils, each called on the running app. */
@RunWith(RobolectricTestRunner.class)
public class PlusUtilsTest {

    /**
     * Built with setup(), which drives the activity through create, start and resume, so fragments
     * and dialogs can be shown at once.
     */
    private LaunchActivity activity;
    private BaseFragment fragment;
    /**
     * Account 0's controller, whose dialogs_dict, dialogFilters and favsDialogs most tests read
     * and change directly.
     */
    private MessagesController mc;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        mc = MessagesController.getInstance(0);
        // Dialogs load off the main thread, and tests below look dialogs up by id, so setup blocks
        // until at least six are present.
        waitFor(() -> mc.getDialogs(0).size() >= 6);
        // The topmost fragment is the visible one, so dialogs shown through it appear on screen.
        fragment = activity.fragmentsStack.get(activity.fragmentsStack.size() - 1);
    }

    /** Starts the app again as a BETA_2 build, which starts App Center with its update listener. */
    private void startBeta() {
        // The flag must be set before start rebuilds the activity, because the activity reads it
        // while starting; end clears it again.
        BuildVars.BETA_2 = true;
        start();
    }

    @After
    public void end() {
        // The chained assignment clears both flags. The account goes back to 0 because
        // loadAllChats switches to accounts 1 and 2, and Theme reloads its cached plus values
        // after tests that rewrote them.
        BuildVars.BETA_2 = BuildVars.LOGS_ENABLED = false;
        UserConfig.selectedAccount = 0;
        Theme.updatePlusPrefs();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving its clock, so delayed
        // tasks stay pending.
        shadowOf(getMainLooper()).idle();
    }

    private static void later(long ms) {
        // Moves the main looper's fake clock forward by ms and runs each delayed task that falls
        // due in that span, such as postDelayed restarts or progress dialogs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 1500 times with a 10 ms park between rounds, about 15 seconds of real time. Each
     * round drains the main looper so callbacks posted from worker threads can run. The final
     * assert fails the test when the condition never came true.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first TextView in child order whose text matches
     * ignoring case, so "OK" also finds a button labelled "Ok".
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each text ends with a bar, so callers can count items with split("\\|") and match a
            // whole text with contains("x|").
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is neither a TextView
        // nor a ViewGroup adds an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view showing text, or the nearest of its parents that takes clicks. */
    private static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        // A label is often a plain TextView inside a clickable cell, so the search climbs parents
        // until it meets a view with a click listener.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // On failure the message lists every text in the dialog, showing what was on screen
        // instead.
        assertTrue(text + " not in " + texts(dialog), view != null);
        view.performClick();
        // Click handlers often post follow-up work, so the looper is drained before the test goes
        // on.
        idle();
    }

    private static Dialog lastDialog() {
        // Robolectric keeps the most recently created dialog even after it is dismissed, which is
        // why sendLogs can assert it is no longer showing.
        return ShadowDialog.getLatestDialog();
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean restarted() {
        // getNextStartedActivity removes the intent it returns, so each call checks for a new
        // start of LaunchActivity since the last check.
        Intent intent = shadowOf((android.app.Application) ApplicationLoader.applicationContext).getNextStartedActivity();
        return intent != null && LaunchActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    private static String string(int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    @Test
    public void showToast() {
        // Covers both overloads, with an explicit context and without one; idle lets the posted
        // toast appear.
        PlusUtils.showToast(activity, "one");
        idle();
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        PlusUtils.showToast("two");
        idle();
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updates() throws Exception {
        startBeta();
        // Reflection reads App Center Distribute's private listener field to prove that the beta
        // start registered PlusUtils's own listener.
        java.lang.reflect.Field listener = Distribute.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        assertTrue(listener.get(Distribute.getInstance()) instanceof PlusUtils.customDistributeListener);
        SharedPreferences pref = activity.getSharedPreferences("net.hockeyapp.android.login", Context.MODE_PRIVATE);
        // Seeds nonzero values in the old update preferences. With the seeded 5, 6 and 9 and
        // defaults of -1, the sum below is 0 when each key was reset to 0.
        pref.edit().putLong("ignoreTime", 5).putInt("ignoreDelay", 6).putInt("lastVersionCode", 9).commit();
        PlusUtils.checkForUpdates(activity, true);
        idle();
        assertEquals("Checking...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pref.getLong("ignoreTime", -1) + pref.getInt("ignoreDelay", -1) + pref.getInt("lastVersionCode", -1));

        // A nonzero postpone time is set first, so the later read of 0 shows that
        // checkForAppCenterUpdates cleared it.
        SharedPreferencesManager.putLong("Distribute.postpone_time", 5);
        PlusUtils.checkForAppCenterUpdates(activity);
        assertEquals(0, SharedPreferencesManager.getLong("Distribute.postpone_time", 0));

        // ReleaseDetails.parse is private, so reflection builds a release from JSON. The template
        // uses unquoted keys and single quotes, and its %s slot chooses mandatory_update.
        Method parse = ReleaseDetails.class.getDeclaredMethod("parse", String.class);
        parse.setAccessible(true);
        String json = "{id:1,version:7,short_version:'2.0',size:1,release_notes:'Fixes',android_min_api_level:21,"
                + "download_url:'https://example.invalid/a.apk',mandatory_update:%s,package_hashes:['h']}";
        // onReleaseAvailable returning true means the listener shows its own dialog instead of App
        // Center's.
        assertTrue(new PlusUtils.customDistributeListener().onReleaseAvailable(activity, (ReleaseDetails) parse.invoke(null, String.format(json, "false"))));
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The message must end with the short version, the version code in parentheses, a blank
        // line and the release notes, giving " 2.0 (7)\n\nFixes".
        assertTrue(shadowOf(update).getMessage().toString().endsWith(" 2.0 (7)\n\nFixes"));
        // The negative button opens a chooser of postpone delays, and "6 hours" is picked from it.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        click(lastDialog(), "6 hours");
        // One second of fake time lets the delayed part of the choice run before the stored values
        // are read.
        later(1000);
        assertEquals(6, pref.getInt("ignoreDelay", 0));
        // The postpone time is stored as 18 hours before now, 18 × 3,600,000 = 64,800,000 ms. The
        // 5,000 ms tolerance covers the real clock moving between the click and the read.
        assertEquals(System.currentTimeMillis() - 18 * 3600000L, SharedPreferencesManager.getLong("Distribute.postpone_time", 0), 5000);

        new PlusUtils.customDistributeListener().onReleaseAvailable(activity, (ReleaseDetails) parse.invoke(null, String.format(json, "true")));
        // For a mandatory release the negative button is not visible, so the update cannot be
        // postponed.
        assertNotEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void sendLogs() throws Exception {
        File dir = new File(activity.getExternalFilesDir(null), "logs");
        PlusUtils.sendLogs(activity);
        // With no log written yet, sendLogs ends with the SendLogsEmpty toast, and its progress
        // dialog must already be gone.
        waitFor(() -> string(R.string.SendLogsEmpty).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lastDialog().isShowing());

        // Logging is on only around one FileLog.e call, so one log file containing "boom" exists
        // and later tests write no logs.
        BuildVars.LOGS_ENABLED = true;
        FileLog.e(new Exception("boom"));
        BuildVars.LOGS_ENABLED = false;
        PlusUtils.sendLogs(activity);
        // sendLogs starts a chooser for a result; the chooser's EXTRA_INTENT holds the actual mail
        // intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        // The zipped logs go out through the app's content provider authority rather than as a
        // file Uri.
        assertEquals("org.viento.colibri.provider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // logs.zip stays in the logs directory, and its first entry must hold the logged exception
        // text.
        try (ZipFile zip = new ZipFile(new File(dir, "logs.zip"))) {
            assertTrue(new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes()).contains("boom"));
        }
    }

    @Test
    public void getDialogName() {
        // Positive ids name users and negative ids name groups. Id 4 is read only after its dialog
        // has loaded, and an unknown id yields the literal string "NULL".
        assertEquals("Ben Ortiz", PlusUtils.getDialogName(2));
        assertEquals("Family", PlusUtils.getDialogName(-10));
        waitFor(() -> mc.dialogs_dict.get(4L) != null);
        assertEquals("Weather Bot", PlusUtils.getDialogName(4));
        assertEquals("NULL", PlusUtils.getDialogName(999));
    }

    @Test
    public void reportDetails() {
        // The installer package is set so the report's prefix names the store source. The report
        // must end with the device model, "android" and the OS release.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        String report = PlusUtils.getReportDetails();
        assertTrue(report, report.startsWith("v1.0 (1) Play Store") && report.endsWith(Build.MODEL + " android " + Build.VERSION.RELEASE));
        Bundle args = new Bundle();
        args.putLong("dialog_id", 3);
        // A chat for dialog 3 is presented so the report dialog has a visible fragment to show
        // from.
        ChatActivity chat = new ChatActivity(args);
        activity.presentFragment(chat);
        Dialog dialog = chat.showDialog(PlusUtils.showReportDetailsDialog(chat, null));
        click(dialog, "Copy");
        // Copy puts the exact report text on the clipboard.
        assertEquals(report, clip());
        dialog = chat.showDialog(PlusUtils.showReportDetailsDialog(chat, null));
        click(dialog, "Send");
        // Send posts the report into dialog 3; dialogMessage holds each dialog's latest message,
        // and the check polls until it shows the report.
        waitFor(() -> mc.dialogMessage.get(3L) != null && report.equals(mc.dialogMessage.get(3L).message));
    }

    private void debug(String label) {
        // Builds a fresh debug menu for every action and clicks the item with that label.
        click(fragment.showDialog(PlusUtils.showDebugMenu(fragment)), label);
    }

    @Test
    public void showDebugMenu() {
        startBeta();
        String items = texts(fragment.showDialog(PlusUtils.showDebugMenu(fragment)));
        // Every text ends with a bar, so splitting counts the 16 texts in the beta debug menu.
        assertEquals(items, 16, items.split("\\|").length);
        ContactsController contacts = ContactsController.getInstance(0);
        debug("Import contacts");
        // Importing switches on contact syncing; the wait then expects exactly one loaded contact.
        assertTrue(UserConfig.getInstance(0).syncContacts);
        waitFor(() -> contacts.contactsLoaded && contacts.contacts.size() == 1);
        // contactsLoaded is cleared before each action so the wait sees a new load and not the old
        // flag.
        contacts.contactsLoaded = false;
        debug("Reload contacts");
        waitFor(() -> contacts.contactsLoaded);
        contacts.contactsLoaded = false;
        debug("Reset imported contacts");
        waitFor(() -> contacts.contactsLoaded);
        // The old dialog object is kept because a reload replaces it, so a different object under
        // id 2 proves the reset ran.
        TLRPC.Dialog old = mc.dialogs_dict.get(2L);
        debug("Reset dialogs");
        waitFor(() -> mc.dialogs_dict.get(2L) != null && mc.dialogs_dict.get(2L) != old);
        waitFor(() -> mc.dialogs_dict.get(4L) != null && "Weather Bot".equals(PlusUtils.getDialogName(4)));

        // Each toggle's label depends on its current state, so the values are read first and the
        // matching item is clicked.
        boolean logs = BuildVars.LOGS_ENABLED, camera = SharedConfig.inappCamera, music = SharedConfig.pauseMusicOnRecord, keyboard = SharedConfig.smoothKeyboard, bubbles = SharedConfig.chatBubbles;
        debug(logs ? "Disable logs" : "Enable logs");
        debug(camera ? "Disable in-app camera" : "Enable in-app camera");
        debug(music ? "Disable pause music on record" : "Enable pause music on record");
        debug(keyboard ? "Disable smooth keyboard" : "Enable smooth keyboard");
        debug(bubbles ? "Disable chat bubbles" : "Enable chat bubbles");
        // Each click must persist the inverted value; smooth keyboard is stored under
        // smoothKeyboard2.
        assertEquals(!logs, activity.getSharedPreferences("systemConfig", 0).getBoolean("logsEnabled", logs));
        SharedPreferences main = activity.getSharedPreferences("mainconfig", 0);
        assertEquals(!camera, main.getBoolean("inappCamera", camera));
        assertEquals(!music, main.getBoolean("pauseMusicOnRecord", music));
        assertEquals(!keyboard, main.getBoolean("smoothKeyboard2", keyboard));
        assertEquals(!bubbles, main.getBoolean("chatBubbles", bubbles));
        if (!keyboard) {
            // When smooth keyboard was off and is now on, the window must use adjust-pan. Masking
            // with 0xf0, the value of SOFT_INPUT_MASK_ADJUST, keeps only the adjust bits.
            assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode & 0xf0);
        }

        // Clearing the media cache is only checked to run from the menu without error.
        debug("Clear media cache");
        debug("Call settings");
        // Call settings opens a second dialog titled with DebugMenuCallSettings.
        assertTrue(texts(lastDialog()).contains(string(R.string.DebugMenuCallSettings)));
        SharedPreferencesManager.putLong("Distribute.postpone_time", 5);
        debug("Check for app updates");
        assertEquals(0, SharedPreferencesManager.getLong("Distribute.postpone_time", 0));
        // Dialog 2 is given 3 unread messages so "Read all chats" has something to clear.
        mc.dialogs_dict.get(2L).unread_count = 3;
        debug("Read all chats");
        idle();
        assertEquals(0, mc.dialogs_dict.get(2L).unread_count);
        debug(string(R.string.ResetFolders));
        idle();
        // Resetting folders asks first; its confirm button shows Yes in upper case.
        assertTrue(texts(lastDialog()).contains(string(R.string.Yes).toUpperCase()));
    }

    @Test
    public void getTheme() {
        // Slot 0 receives the file name and slot 1 the error. An array lets the anonymous delegate
        // write values the test can read.
        String[] result = new String[2];
        PlusUtils.getThemeDelegate delegate = new PlusUtils.getThemeDelegate() {
            @Override
            public void onCompleted(String fileName) {
                result[0] = fileName;
            }

            @Override
            public void onError(String error) {
                result[1] = error;
            }
        };
        PlusUtils.getTheme(activity, "sunset", delegate);
        // A request answered after the theme holds the network, so the download takes over a second
        Semaphore network = new Semaphore(0);
        // The callback acquires a semaphore with zero permits, so it blocks until the release
        // below, after one second of fake time.
        ConnectionsManager.getInstance(0).sendRequest(new TLRPC.TL_messages_getDialogFilters(), (response, error) -> network.acquireUninterruptibly());
        // onCompleted reports the downloaded file's name before the share chooser starts.
        waitFor(() -> result[0] != null);
        assertTrue(result[0].endsWith(".attheme"));
        later(1000);
        network.release();
        // After the delayed download the share chooser still appears, and no error is reported.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertNull(result[1]);
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The theme file is shared as text/xml.
        assertEquals("text/xml", share.getType());

        PlusUtils.getTheme(activity, "harbour", delegate);
        // A theme whose format is unsupported reports THEME_FORMAT_INVALID and shows
        // ThemeNotSupported; an unknown name shows ThemeNotFound.
        waitFor(() -> "THEME_FORMAT_INVALID".equals(result[1]));
        assertTrue(texts(lastDialog()).contains(string(R.string.ThemeNotSupported)));
        PlusUtils.getTheme(activity, "nothing", delegate);
        waitFor(() -> texts(lastDialog()).contains(string(R.string.ThemeNotFound)));
    }

    /**
     * Builds a filter with only these fields set; emoticon and alwaysShow keep their defaults.
     */
    private static MessagesController.DialogFilter filter(int id, String name, int flags, int type, boolean local) {
        MessagesController.DialogFilter filter = new MessagesController.DialogFilter();
        filter.id = id;
        filter.name = name;
        filter.flags = flags;
        filter.type = type;
        filter.local = local;
        return filter;
    }

    @Test
    public void folderIcons() {
        MessagesController.DialogFilter groups = filter(40, "Mates", MessagesController.DIALOG_FILTER_FLAG_GROUPS, 0, false);
        // With no stored icon, the emoticon comes from the flags and is saved under the filter's
        // name plus "_icon" in main settings.
        PlusUtils.setFilterEmoticon(groups, false);
        assertEquals("👥", groups.emoticon);
        assertEquals("👥", MessagesController.getMainSettings(0).getString("Mates_icon", null));
        // A stored icon wins over the one derived from flags on the next call.
        MessagesController.getMainSettings(0).edit().putString("Mates_icon", "🐱").commit();
        PlusUtils.setFilterEmoticon(groups, false);
        assertEquals("🐱", groups.emoticon);
        MessagesController.DialogFilter favs = filter(41, "Favs", 0, 26, true);
        // A local filter of type 26 gets the star even with no flags.
        PlusUtils.setFilterEmoticon(favs, false);
        assertEquals("⭐", favs.emoticon);

        mc.dialogFilters.clear();
        mc.dialogFiltersById.clear();
        // The lists are emptied first so that the wait shows that passing true put this filter
        // into dialogFilters.
        PlusUtils.setFilterEmoticonByFlags(filter(42, "Odd", 5, 0, false), true);
        waitFor(() -> !mc.dialogFilters.isEmpty());

        // getFilterEmoticonInt maps an emoticon to a drawable. The crown gives the admin tab icon,
        // and an empty emoticon gives tabEmoticonsInt[5] with false but 0 with true. An unmapped
        // emoticon with false gives -1.
        assertEquals(R.drawable.tab_admin_new, PlusUtils.getFilterEmoticonInt("👑", 0, true));
        assertEquals(Theme.tabEmoticonsInt[1], PlusUtils.getFilterEmoticonInt("👥", 21, true));
        assertEquals(Theme.tabEmoticonsInt[5], PlusUtils.getFilterEmoticonInt("", 0, false));
        assertEquals(-1, PlusUtils.getFilterEmoticonInt("🐱", 0, false));
        assertEquals(0, PlusUtils.getFilterEmoticonInt("", 0, true));
        // Combined flags give the channel icon, while flags 5 give no emoticon.
        assertEquals("📢", PlusUtils.getFilterEmoticonByFlags(0x2000000 | MessagesController.DIALOG_FILTER_FLAG_CHANNELS));
        assertNull(PlusUtils.getFilterEmoticonByFlags(5));
        // isUsers is true for flags 131 and false for flags 4.
        assertTrue(PlusUtils.isUsers(filter(0, "", 131, 0, false)));
        assertFalse(PlusUtils.isUsers(filter(0, "", 4, 0, false)));
    }

    @Test
    public void fixLocalFiltersIssue() {
        MessagesController.DialogFilter filter = filter(77, string(R.string.SuperGroups), MessagesController.DIALOG_FILTER_FLAG_GROUPS, 0, true);
        // A local filter named with the SuperGroups string and the groups flag is changed to type
        // 22 with the groups icon; the wait polls storage until it holds the changed filter.
        PlusUtils.fixLocalFiltersIssue(filter);
        assertEquals(22, filter.type);
        assertEquals("👥", filter.emoticon);
        waitFor(() -> MessagesStorage.getInstance(0).loadDialogFilters().stream().anyMatch(f -> f.id == 77 && f.type == 22));
    }

    @Test
    public void addLocalFilter() {
        // Dialog 3 must be a favourite so the favourites filter built below includes it.
        if (!mc.favsDialogs.contains(3L)) {
            mc.favsDialogs.add(3L);
        }
        // Every local type is removed first so each call below creates a filter instead of
        // returning a kept one.
        for (int type = 20; type <= 29; type++) {
            mc.dialogFiltersByType.remove(type);
        }
        for (int type = 20; type <= 29; type++) {
            MessagesController.DialogFilter filter = PlusUtils.addLocalFilter(type, fragment, false);
            assertEquals(type, filter.type);
            assertTrue(filter.local);
            // A second call for the same type returns the very same object.
            assertSame(filter, PlusUtils.addLocalFilter(type, fragment, false));
        }
        // Type 30 is outside the local types 20 to 29 and yields null.
        assertNull(PlusUtils.addLocalFilter(30, fragment, false));
        assertTrue(mc.dialogFiltersByType.get(26).alwaysShow.contains(3));
        assertTrue(mc.dialogFiltersByType.get(27).alwaysShow.contains(-10));
        assertFalse(mc.dialogFiltersByType.get(27).alwaysShow.contains(-12));
        // Adding to dialogFilters happens later, so the check polls for it.
        waitFor(() -> mc.dialogFilters.contains(mc.dialogFiltersByType.get(29)));
    }

    @Test
    public void showAddToFolder() {
        // Dialog 3 starts inside Trips and outside News, which the check boxes must reflect when
        // the sheet opens.
        MessagesController.DialogFilter trips = filter(90, "Trips", 4, 0, false);
        trips.alwaysShow.add(3);
        mc.putDialogFilter(trips);
        mc.putDialogFilter(filter(91, "News", 8, 0, false));
        mc.putDialogFilter(filter(92, string(R.string.Favorites), 0, 0, false));
        boolean fav = mc.favsDialogs.contains(3L);
        PlusUtils.showAddToFolder(fragment, 3);
        idle();
        Dialog sheet = lastDialog();
        // The label is a TextView whose parent is the CheckBoxCell holding the checked state.
        assertTrue(((CheckBoxCell) find(sheet.getWindow().getDecorView(), "Trips").getParent()).isChecked());
        assertFalse(((CheckBoxCell) find(sheet.getWindow().getDecorView(), "News").getParent()).isChecked());
        // Toggling all three and saving must move dialog 3 out of Trips, into News, and flip its
        // favourite state.
        click(sheet, "Trips");
        click(sheet, "News");
        click(sheet, string(R.string.Favorites));
        click(sheet, string(R.string.Save));
        idle();
        waitFor(() -> mc.dialogFiltersById.get(91).alwaysShow.contains(3) && !mc.dialogFiltersById.get(90).alwaysShow.contains(3)
                && mc.favsDialogs.contains(3L) != fav);
    }

    @Test
    public void favs() {
        boolean fav = mc.favsDialogs.contains(2L);
        // updateFavs toggles membership, so two calls bring dialog 2 back to where it began.
        PlusUtils.updateFavs(0, 2);
        waitFor(() -> mc.favsDialogs.contains(2L) != fav);
        PlusUtils.updateFavs(0, 2);
        waitFor(() -> mc.favsDialogs.contains(2L) == fav);
        // A filter counts as favourites by type 26 or by the name Favorites.
        assertTrue(PlusUtils.isFavFilter(filter(0, "x", 0, 26, true)));
        assertTrue(PlusUtils.isFavFilter(filter(0, "Favorites", 0, 0, false)));
        assertFalse(PlusUtils.isFavFilter(filter(0, "Work", 0, 0, false)));
    }

    @Test
    public void resetFolders() {
        MessagesController.DialogFilter filter = filter(61, "Old", 4, 23, true);
        mc.putDialogFilter(filter);
        // The filter is put both in memory and in storage so that the reset is seen to clear both.
        MessagesStorage.getInstance(0).saveDialogFilter(filter, false, true);
        PlusUtils.resetFolders(fragment, true);
        idle();
        click(lastDialog(), string(R.string.Yes));
        // Yes clears the in-memory filters at once, then the app restarts after a delay and
        // storage empties later.
        assertTrue(mc.dialogFilters.isEmpty() && mc.dialogFiltersByType.size() == 0);
        later(500);
        assertTrue(restarted());
        waitFor(() -> MessagesStorage.getInstance(0).loadDialogFilters().isEmpty());
    }

    @Test
    public void setPlusValue() {
        SharedPreferences plus = activity.getSharedPreferences("plusconfig", Context.MODE_PRIVATE);
        plus.edit().putString("hiddenPasscode", "1234").commit();
        // With force=true a confirmation dialog opens first, and Cancel leaves the stored passcode
        // in place.
        PlusUtils.setPlusValue(activity, "tg://plus?key=deleteHiddenPasscode&value=true&force=true");
        click(lastDialog(), "Cancel");
        assertTrue(plus.contains("hiddenPasscode"));
        PlusUtils.setPlusValue(activity, "tg://plus?key=hideUsers&value=true&force=true");
        // Nothing is written until OK is pressed; OK stores the value and updates Theme's cached
        // flag.
        assertFalse(plus.getBoolean("hideUsers", false));
        click(lastDialog(), "OK");
        assertTrue(plus.getBoolean("hideUsers", false) && Theme.plusHideUsersTab);
        PlusUtils.setPlusValue(activity, "chatsToLoad", "50", null);
        // The four-argument overload also waits for OK, so the stored value still reads as the
        // default 100 before the click.
        assertEquals(100, plus.getInt("chatsToLoad", 100));
        click(lastDialog(), "OK");
        assertEquals(50, Theme.plusChatsToLoad);
        // The two-argument overload applies at once and returns true; "reset" removes the key and
        // clears Theme's flag.
        assertTrue(PlusUtils.setPlusValue("hideUsers", "reset"));
        assertFalse(plus.contains("hideUsers") || Theme.plusHideUsersTab);
        // resetplus removes every plus preference, including chatsToLoad.
        assertTrue(PlusUtils.setPlusValue("resetplus", "x"));
        assertFalse(plus.contains("chatsToLoad"));

        plus.edit().putString("hiddenPasscode", "1234").commit();
        // Removing the hidden passcode without a dialog also restarts the app.
        assertTrue(PlusUtils.setPlusValue("deleteHiddenPasscode", "true"));
        assertFalse(plus.contains("hiddenPasscode"));
        assertTrue(restarted());
        // maxaccount is written to mainconfig as maxAccountCount, followed by a restart.
        assertTrue(PlusUtils.setPlusValue("maxaccount", "5"));
        assertEquals(5, activity.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("maxAccountCount", 3));
        assertTrue(restarted());
        TLRPC.Dialog old = mc.dialogs_dict.get(2L);
        assertTrue(PlusUtils.setPlusValue("resetChats", "true"));
        // Resetting chats reloads dialogs, so a new object appears under id 2.
        waitFor(() -> mc.dialogs_dict.get(2L) != null && mc.dialogs_dict.get(2L) != old);
        File db = new File(ApplicationLoader.getFilesDirFixed(), "cache0.db");
        // Reading filters touches the database, so cache0.db exists before cleanup is asked to
        // delete it.
        MessagesStorage.getInstance(0).loadDialogFilters();
        assertTrue(db.exists());
        assertTrue(PlusUtils.setPlusValue("cleanupDatabase", "true"));
        later(500);
        // Cleanup restarts after a delay, and the database file disappears afterwards.
        assertTrue(restarted());
        waitFor(() -> !db.exists());
    }

    @Test
    public void translate() throws Exception {
        // TranslationServer.start returns the address stored as translationUrl, so provider 0
        // sends its requests to that server.
        activity.getSharedPreferences("plusconfig", Context.MODE_PRIVATE).edit().putString("translationUrl", TranslationServer.start()).commit();
        PlusSettings.translationProvider = 0;
        PlusUtils.showTranslateDialog(activity, "hello world", "es", null);
        waitFor(() -> lastDialog() != null && texts(lastDialog()).contains("hola mundo|"));
        // The dialog's first text is the source and target pair, followed by the translation.
        assertTrue(texts(lastDialog()).startsWith("en-es|"));
        click(lastDialog(), "Copy");
        assertEquals("hola mundo", clip());

        PlusUtils.showTranslateDialog(activity, "good morning", "es", null);
        waitFor(() -> texts(lastDialog()).contains("bueno mañana|"));
        final Dialog result = lastDialog();
        // A long press on Language lists every language, including jw; the ordinary click below
        // shows a list without it.
        find(result.getWindow().getDecorView(), "Language").performLongClick();
        idle();
        assertTrue(texts(lastDialog()).contains("|jw|"));
        PlusUtils.showTranslateDialog(activity, "good morning", "es", null);
        waitFor(() -> lastDialog() != result && texts(lastDialog()).contains("bueno mañana|"));
        click(lastDialog(), "Language");
        assertFalse(texts(lastDialog()).contains("jw"));
        click(lastDialog(), "German de");
        // Choosing German stores "de" in PlusSettings.translationLanguage and translates the open
        // text again.
        assertEquals("de", PlusSettings.translationLanguage);
        waitFor(() -> texts(lastDialog()).contains("gut morgen|"));

        PlusUtils.showTranslateDialog(activity, "hello", "ja", null);
        waitFor(() -> texts(lastDialog()).contains(string(R.string.TranslateFailed)));
        // After the failure message, Retry requests again and shows a result.
        click(lastDialog(), "Retry");
        waitFor(() -> texts(lastDialog()).contains("hallo|"));
        PlusUtils.showTranslateDialog(activity, "hello", "xx", null);
        // An unsupported target shows TranslateApiUnsupported, a blank line and the code.
        waitFor(() -> texts(lastDialog()).contains(string(R.string.TranslateApiUnsupported) + "\n\nxx"));

        activity.getSharedPreferences("plusconfig", Context.MODE_PRIVATE).edit().putString("yandexTranslationUrl", TranslationServer.startYandex()).commit();
        PlusUtils.showProviderSelector(activity, null);
        // The selector's choice is written both to the static field and to the provider
        // preference.
        click(lastDialog(), "Yandex");
        assertEquals(1, PlusSettings.translationProvider);
        assertEquals(1, activity.getSharedPreferences("plusconfig", Context.MODE_PRIVATE).getInt("translationProvider", 0));
        PlusUtils.showTranslateDialog(activity, "thanks friend", "fr", null);
        waitFor(() -> texts(lastDialog()).startsWith("en-fr|merci ami|"));
        PlusUtils.showTranslateDialog(activity, "hello", "ja", null);
        waitFor(() -> texts(lastDialog()).contains(string(R.string.TranslateApiUnsupported) + "\n\nja"));
        // The provider is static, so it is set back to 0 for later tests.
        PlusSettings.translationProvider = 0;
    }

    @Test
    public void setMessageContent() {
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.message = "old";
        MessageObject text = new MessageObject(0, message, true, false);
        // For a text message the new text replaces messageText, and layoutCreated is cleared so
        // the cell lays it out again.
        PlusUtils.setMessageContent(text, new ChatMessageCell(activity), "new");
        assertEquals("new", text.messageText.toString());
        assertFalse(text.layoutCreated);
        TLRPC.TL_message media = new TLRPC.TL_message();
        media.message = "old caption";
        media.media = new TLRPC.TL_messageMediaDocument();
        MessageObject captioned = new MessageObject(0, media, true, false);
        // For a media message the caption is replaced instead, and forceUpdate is set.
        PlusUtils.setMessageContent(captioned, new ChatMessageCell(activity), "new caption");
        assertEquals("new caption", captioned.caption.toString());
        assertTrue(captioned.forceUpdate);
    }

    @Test
    public void backup() throws Exception {
        File cache = activity.getCacheDir();
        // Template of a preferences XML file holding one true boolean named after the file; the
        // first three sources get it and the rest stay empty.
        String prefs = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map><boolean name=\"%s\" value=\"true\" /></map>";
        String[] names = {"plusconfig", "categories", "mark", "plus", "plus1", "plus2"};
        String[] paths = new String[names.length];
        new File(cache, "src").mkdirs();
        for (int i = 0; i < names.length; i++) {
            paths[i] = new File(cache, "src/" + names[i]).getPath();
            Files.write(Paths.get(paths[i]), i < 3 ? String.format(prefs, names[i]).getBytes(StandardCharsets.UTF_8) : new byte[0]);
        }
        // The source named plus is overwritten with a copy of the current plus database file.
        Files.copy(Paths.get(org.telegram.db.PlusRoomDatabase.getDatabase().getOpenHelper().getWritableDatabase().getPath()), Paths.get(paths[3]), StandardCopyOption.REPLACE_EXISTING);
        File zip = new File(cache, "backup.zip");
        // Zipping deletes the source files afterwards, as the next assert shows.
        new PlusUtils.ZipManager().zip(paths, zip.getPath());
        assertFalse(new File(paths[0]).exists());

        String[] outcome = new String[1];
        PlusUtils.restoreAsyncTask.RestoreAsyncTaskDelegate delegate = new PlusUtils.restoreAsyncTask.RestoreAsyncTaskDelegate() {
            @Override
            public void onError(String error) {
                outcome[0] = "error";
            }

            @Override
            public void onRestart() {
                outcome[0] = "restart";
            }
        };
        // A good archive ends in onRestart, restores each preference file's boolean, and puts back
        // the plus database with its wal file.
        new PlusUtils.restoreAsyncTask(delegate).execute(zip);
        waitFor(() -> outcome[0] != null);
        assertEquals("restart", outcome[0]);
        assertTrue(activity.getSharedPreferences("plusconfig", Context.MODE_PRIVATE).getBoolean("plusconfig", false));
        assertTrue(activity.getSharedPreferences("categories", Context.MODE_PRIVATE).getBoolean("categories", false));
        assertTrue(activity.getSharedPreferences("mark", Context.MODE_PRIVATE).getBoolean("mark", false));
        assertTrue(activity.getDatabasePath("plus-wal").exists() && activity.getDatabasePath("plus").length() > 0);

        outcome[0] = null;
        Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // Content that is not a zip must end in onError.
        new PlusUtils.restoreAsyncTask(delegate).execute(zip);
        waitFor(() -> "error".equals(outcome[0]));

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry name starting with "../" points outside the target folder, so unzip must
            // throw SecurityException before writing it.
            out.putNextEntry(new ZipEntry("../evil"));
            out.write(1);
        }
        try {
            new PlusUtils.ZipManager().unzip(zip, new File(cache, "in").getPath());
            fail();
        } catch (SecurityException expected) {
            assertFalse(new File(cache, "evil").exists());
        }
    }

    @Test
    public void isInteger() {
        // isInteger accepts surrounding spaces and a sign. It rejects decimals and 99999999999,
        // which is above the int limit of 2,147,483,647.
        assertTrue(PlusUtils.isInteger(" -42 "));
        assertFalse(PlusUtils.isInteger("4.2"));
        assertFalse(PlusUtils.isInteger("99999999999"));
        assertTrue(PlusUtils.isInteger2("-42"));
        // isInteger2 rejects a lone minus sign, an empty string and trailing letters.
        assertFalse(PlusUtils.isInteger2("-"));
        assertFalse(PlusUtils.isInteger2(""));
        assertFalse(PlusUtils.isInteger2("4a"));
    }

    @Test
    public void searchSettingsOnCloud() {
        ArrayList<ArrayList<MessageObject>> found = new ArrayList<>();
        // The constructor starts the search at once and hands each result list to the delegate.
        PlusUtils.SearchSettingsOnCloud search = new PlusUtils.SearchSettingsOnCloud(fragment, found::add);
        waitFor(() -> !found.isEmpty());
        assertEquals(1, found.get(0).size());
        assertEquals("plus_settings.data", found.get(0).get(0).getDocumentName());
        // An empty query leaves globalSearch empty.
        search.search("");
        assertTrue(search.globalSearch.isEmpty());
    }

    @Test
    public void loadAllChats() throws Exception {
        java.lang.reflect.Field didLoad = PlusUtils.LoadAllChats.class.getDeclaredField("dialogsDidLoad");
        didLoad.setAccessible(true);
        // dialogsDidLoad is a private static flag that outlives tests, so it is reset to let
        // loading run again.
        didLoad.set(null, false);
        // Only two chats are requested per page, so all six dialogs take several rounds on account
        // 1.
        Theme.plusChatsToLoad = 2;
        UserConfig.selectedAccount = 1;
        MessagesController mc1 = MessagesController.getInstance(1);
        boolean[] done = new boolean[2];
        PlusUtils.LoadAllChats.LoadAllChatsDelegate delegate = new PlusUtils.LoadAllChats.LoadAllChatsDelegate() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }

            @Override
            public void onCancel() {
                done[1] = true;
            }
        };
        new PlusUtils.LoadAllChats(activity).setLoadAllChatsDelegate(delegate);
        // The progress dialog appears after 100 ms of fake time.
        later(100);
        Dialog progress = lastDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> mc1.isServerDialogsEndReached(0));
        // Completion follows the end of server dialogs only after a further delay, covered by the
        // next 150 ms.
        assertFalse(done[0]);
        later(150);
        assertTrue(done[0] && !progress.isShowing());
        assertEquals(6, mc1.getDialogs(0).size());
        done[0] = false;
        new PlusUtils.LoadAllChats(activity).setLoadAllChatsDelegate(delegate);
        idle();
        // With the static flag now set, a new loader completes at once.
        assertTrue(done[0]);

        didLoad.set(null, false);
        UserConfig.selectedAccount = 2;
        new PlusUtils.LoadAllChats(activity).setLoadAllChatsDelegate(delegate);
        later(100);
        done[0] = false;
        // Cancelling the progress dialog calls onCancel, and no onCompleted follows even 500 ms
        // later.
        lastDialog().cancel();
        idle();
        assertTrue(done[1]);
        later(500);
        assertFalse(done[0]);
    }
}
