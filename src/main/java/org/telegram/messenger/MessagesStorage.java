/*
 * Keeps one store per account in an SQLite file named after the account number, with tables for
 * dialog filters, their chat lists and sent files. Writes (save, delete, clear, cleanup) are
 * posted to the account's own storage queue, so they run off the caller's thread, one after
 * another, in the order posted; loadDialogFilters instead runs on the calling thread. Every
 * operation opens the file through openDatabase, which first creates any missing table, and closes
 * it when done. readAllDialogs changes only the in-memory dialogs of MessagesController, then
 * posts dialogsNeedReload.
 */
package org.telegram.messenger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

/**
 * The account's local store, an SQLite file: dialog filters and the sent-files table.
 */
public class MessagesStorage {

    /**
     * The account index; it names both the queue and the database file, so two accounts get
     * different files and queues.
     */
    private final int currentAccount;
    /**
     * All writes for this account go through this queue, so a save and a later delete of the same
     * filter run in that order.
     */
    private final DispatchQueue storageQueue;

    /**
     * Filled lazily by getInstance; an index at or beyond the size it had when the class loaded
     * throws ArrayIndexOutOfBoundsException.
     */
    private static volatile MessagesStorage[] Instance = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * Double-checked locking: the slot is read without the lock and re-checked under the class
     * lock only when empty, so two threads asking at once still share one instance per account.
     */
    public static MessagesStorage getInstance(int num) {
        MessagesStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesStorage(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesStorage(int instance) {
        currentAccount = instance;
        storageQueue = new DispatchQueue("storageQueue_" + instance);
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    /**
     * Account 0 gives cache0.db in the files dir; cleanup deletes this same file.
     */
    private File getDatabaseFile() {
        return new File(ApplicationLoader.getFilesDirFixed(), "cache" + currentAccount + ".db");
    }

    /**
     * Makes sure all three tables exist, so callers work on a first run or right after cleanup.
     * The caller owns the returned handle and closes it; each caller here uses try-with-resources.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), null);
        // id is the primary key, so a filter saved again with the same id replaces its row rather
        // than adding one.
        db.execSQL("CREATE TABLE IF NOT EXISTS dialog_filter(id INTEGER PRIMARY KEY, flags INTEGER, title TEXT, emoticon TEXT, type INTEGER, local INTEGER, hide INTEGER)");
        // kind: 0 always shown, 1 never shown, 2 pinned with its order in pin
        db.execSQL("CREATE TABLE IF NOT EXISTS dialog_filter_peer(id INTEGER, peer INTEGER, kind INTEGER, pin INTEGER)");
        // The key is the pair (uid, type), so there is one row per uid and type.
        db.execSQL("CREATE TABLE IF NOT EXISTS sent_files_v2(uid TEXT, type INTEGER, data BLOB, PRIMARY KEY (uid, type))");
        return db;
    }

    /**
     * Stores the filter and, with peers, replaces its chat lists. atBegin is for the caller's own
     * list; the store keeps filters in id order.
     */
    public void saveDialogFilter(MessagesController.DialogFilter filter, boolean atBegin, boolean peers) {
        // The filter row and its peer rows are written in one transaction on the storage queue, so
        // they are stored together.
        storageQueue.postRunnable(() -> {
            try (SQLiteDatabase db = openDatabase()) {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("id", filter.id);
                values.put("flags", filter.flags);
                values.put("title", filter.name);
                values.put("emoticon", filter.emoticon);
                values.put("type", filter.type);
                values.put("local", filter.local ? 1 : 0);
                values.put("hide", filter.hide ? 1 : 0);
                db.insertWithOnConflict("dialog_filter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Without peers only the filter row changes and the stored chat lists stay as they
                // were.
                if (peers) {
                    // Old peer rows go first, so the lists below replace them rather than adding
                    // to them.
                    db.delete("dialog_filter_peer", "id = ?", new String[]{String.valueOf(filter.id)});
                    for (int peer : filter.alwaysShow) {
                        insertPeer(db, filter.id, peer, 0, 0);
                    }
                    for (int peer : filter.neverShow) {
                        insertPeer(db, filter.id, peer, 1, 0);
                    }
                    for (int a = 0; a < filter.pinnedDialogs.size(); a++) {
                        Object pin = filter.pinnedDialogs.valueAt(a);
                        // The pin order is the value when it is an Integer; any other value is
                        // stored as 0.
                        insertPeer(db, filter.id, filter.pinnedDialogs.keyAt(a), 2, pin instanceof Integer ? (Integer) pin : 0);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        });
    }

    /**
     * Plain insert into a table with no key, so a peer listed twice in one list is stored twice.
     */
    private void insertPeer(SQLiteDatabase db, int id, long peer, int kind, int pin) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("peer", peer);
        values.put("kind", kind);
        values.put("pin", pin);
        db.insert("dialog_filter_peer", null, values);
    }

    /**
     * Removes the filter row and all its peer rows, on the storage queue after any save posted
     * earlier.
     */
    public void deleteDialogFilter(MessagesController.DialogFilter filter) {
        storageQueue.postRunnable(() -> {
            try (SQLiteDatabase db = openDatabase()) {
                String[] args = new String[]{String.valueOf(filter.id)};
                db.delete("dialog_filter", "id = ?", args);
                db.delete("dialog_filter_peer", "id = ?", args);
            }
        });
    }

    /**
     * The stored filters with their chat lists, in id order.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<MessagesController.DialogFilter> loadDialogFilters() {
        // Opens its own handle on the calling thread; an empty store gives an empty list.
        ArrayList<MessagesController.DialogFilter> filters = new ArrayList<>();
        try (SQLiteDatabase db = openDatabase();
             Cursor cursor = db.rawQuery("SELECT id, flags, title, emoticon, type, local, hide FROM dialog_filter ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                MessagesController.DialogFilter filter = new MessagesController.DialogFilter();
                filter.id = cursor.getInt(0);
                filter.flags = cursor.getInt(1);
                filter.name = cursor.getString(2);
                filter.emoticon = cursor.getString(3);
                filter.type = cursor.getInt(4);
                filter.local = cursor.getInt(5) != 0;
                filter.hide = cursor.getInt(6) != 0;
                // One query per filter for its chat lists. Rows go back by kind: 0 to alwaysShow,
                // 1 to neverShow, any other to pinnedDialogs with pin as value; a row (peer 42,
                // kind 2, pin 3) puts 42 → 3 into pinnedDialogs.
                try (Cursor peers = db.rawQuery("SELECT peer, kind, pin FROM dialog_filter_peer WHERE id = ?", new String[]{String.valueOf(filter.id)})) {
                    while (peers.moveToNext()) {
                        int kind = peers.getInt(1);
                        if (kind == 0) {
                            filter.alwaysShow.add(peers.getInt(0));
                        } else if (kind == 1) {
                            filter.neverShow.add(peers.getInt(0));
                        } else {
                            filter.pinnedDialogs.put(peers.getLong(0), peers.getInt(2));
                        }
                    }
                }
                filters.add(filter);
            }
        }
        return filters;
    }

    /**
     * Marks the account's dialogs read (folderId -1: every folder).
     */
    public void readAllDialogs(int folderId) {
        // Runs on the UI thread because it changes the dialogs MessagesController holds; the
        // database is not touched. With folderId 1 only dialogs whose folder_id is 1 are cleared.
        AndroidUtilities.runOnUIThread(() -> {
            for (TLRPC.Dialog dialog : MessagesController.getInstance(currentAccount).getAllDialogs()) {
                if (folderId == -1 || dialog.folder_id == folderId) {
                    dialog.unread_count = 0;
                }
            }
            // Posted once after the loop, so the screens reload once however many dialogs changed.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        });
    }

    public void clearSentMedia() {
        storageQueue.postRunnable(() -> {
            try (SQLiteDatabase db = openDatabase()) {
                // A null where clause deletes every row of the table.
                db.delete("sent_files_v2", null, null);
            }
        });
    }

    /**
     * Deletes the store; it is created empty on its next use.
     */
    public void cleanup(boolean isLogin) {
        // Queued so that it runs after writes already posted; the next openDatabase makes the file
        // again, empty.
        storageQueue.postRunnable(() -> SQLiteDatabase.deleteDatabase(getDatabaseFile()));
    }
}
