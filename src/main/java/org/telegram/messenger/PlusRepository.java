/*
 * Keeps per-account favourite and hidden dialog flags in a Room database and mirrors them into the
 * in-memory favsDialogs and hiddenDialogs sets of MessagesController. getPlusDialogs reads the
 * account's rows on the storage queue and hands them to loadAllDialogs, which fills those sets
 * once and starts a one-time import from the Favorite store. Each write updates the in-memory set
 * first, then runs an AsyncTask whose background step touches the database and whose onPostExecute
 * reports through an optional PlusRepositoryDelegate or a plusDatabaseChanged notification, gated
 * by the static needDialogsUpdate flag.
 */
package org.telegram.messenger;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import org.telegram.db.PlusRoomDatabase;
import org.telegram.db.dao.DialogDao;
import org.telegram.db.entity.DialogEntity;
import org.telegram.ui.Components.Favorite;

/**
 * One instance exists per account index, and each instance shares the single database returned by
 * PlusRoomDatabase.getDatabase().
 */
public class PlusRepository {

    private static final String TAG = "PlusRepository";
    /**
     * Account index used to reach that account's MessagesController, UserConfig and main settings;
     * it is distinct from clientUserId, which is what rows are stored under.
     */
    private int currentAccount;

    private final PlusRoomDatabase plusDatabase;
    /**
     * Set by the first loadAllDialogs call; later calls return at once, so the in-memory sets are
     * filled only once per instance.
     */
    public boolean dialogsLoaded;

    /**
     * Static, so it is shared by every account's repository; the hidden, list and delete writes
     * set it to true, and the tasks post plusDatabaseChanged only while it is true.
     */
    public static boolean needDialogsUpdate;

    /**
     * Replaced, not merged, by loadAllDialogs with the list it was last given.
     */
    private List<DialogEntity> allDialogs = new ArrayList<>();

    /**
     * One slot per account index; an index outside 0 to MAX_ACCOUNT_COUNT - 1 throws
     * ArrayIndexOutOfBoundsException in getInstance.
     */
    private static volatile PlusRepository[] INSTANCE = new PlusRepository[UserConfig.MAX_ACCOUNT_COUNT];

    public PlusRepository(int num) {
        currentAccount = num;
        plusDatabase = PlusRoomDatabase.getDatabase();
    }

    /**
     * Double-checked creation: the unsynchronized read avoids locking once the slot is filled, and
     * the second read under the class lock stops two racing threads from building two instances
     * for the same index.
     */
    public static PlusRepository getInstance(int num) {
        PlusRepository localInstance = INSTANCE[num];
        if (localInstance == null) {
            synchronized (PlusRepository.class) {
                localInstance = INSTANCE[num];
                if (localInstance == null) {
                    INSTANCE[num] = localInstance = new PlusRepository(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Copies the rows, then adds each hidden or favourite did to the matching MessagesController
     * set; a row with both flags lands in both sets.
     */
    public void loadAllDialogs(List<DialogEntity> list) {
        if (dialogsLoaded) {
            return;
        }
        allDialogs.clear();
        allDialogs.addAll(list);
        for (DialogEntity entity : allDialogs) {
            if (entity.hidden) {
                MessagesController.getInstance(currentAccount).hiddenDialogs.add(entity.did);
            }
            if (entity.fav) {
                MessagesController.getInstance(currentAccount).favsDialogs.add(entity.did);
            }
        }
        dialogsLoaded = true;
        SharedPreferences preferences = MessagesController.getMainSettings(currentAccount);
        boolean oldFavoritesLoaded = preferences.getBoolean("oldFavsLoaded", false);

        // The preference is stored before the background import runs, so the import is attempted
        // at most once for this account's settings, even if it is interrupted.
        if (!oldFavoritesLoaded) {
            preferences.edit().putBoolean("oldFavsLoaded", true).apply();
            // One-time migration of favorites kept by the older Favorite store into the database
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Long> oldFavs = Favorite.getInstance(currentAccount).getList();
                    if (oldFavs != null && oldFavs.size() > 0) {
                        MessagesController.getInstance(currentAccount).favsDialogs.addAll(oldFavs);
                        for (long did : oldFavs) {
                            // Rows are keyed to clientUserId rather than the account index,
                            // matching what getPlusDialogs reads; the hidden value is taken from
                            // the hiddenDialogs set just filled above.
                            plusDatabase.dialogDao().insert(new DialogEntity(UserConfig.getInstance(currentAccount).clientUserId, did, true, MessagesController.getInstance(currentAccount).hiddenDialogs.contains(did)));
                        }
                    }
                }
            });
        }
    }

    public LiveData<List<DialogEntity>> getAllDialogs() {
        // Passes no account, unlike getAllDialogsByAccount, which passes clientUserId.
        return plusDatabase.dialogDao().getAllDialogs();
    }

    public LiveData<List<DialogEntity>> getAllDialogsByAccount() {
        return plusDatabase.dialogDao().getAllDialogsByAccount(UserConfig.getInstance(currentAccount).clientUserId);
    }

    public LiveData<List<DialogEntity>> getFavs() {
        return plusDatabase.dialogDao().getAllFavs();
    }

    public LiveData<DialogEntity> loadDialog(long did) {
        return plusDatabase.dialogDao().loadDialog(did);
    }

    /**
     * Returns the row directly instead of LiveData, so the query runs and blocks on the calling
     * thread.
     */
    public DialogEntity loadDialogSync(long did) {
        return plusDatabase.dialogDao().loadDialogSync(did);
    }

    public LiveData<List<DialogEntity>> getHidden() {
        return plusDatabase.dialogDao().getAllHidden();
    }

    public void insertOrUpdateFavorite(DialogEntity dialog) {
        insertOrUpdateFavorite(dialog, null);
    }

    /**
     * The in-memory set changes at once so readers see the new state before the background write
     * finishes. needDialogsUpdate is not set here, and the favourite task posts no notification,
     * so completion is reported only through the delegate.
     */
    public void insertOrUpdateFavorite(DialogEntity dialog, PlusRepositoryDelegate delegate) {
        if (dialog.fav) {
            MessagesController.getInstance(currentAccount).favsDialogs.add(dialog.did);
        } else {
            MessagesController.getInstance(currentAccount).favsDialogs.remove(dialog.did);
        }
        new insertOrUpdateFavoriteDialogAsyncTask(delegate, plusDatabase.dialogDao()).execute(dialog);
    }

    public void insertOrUpdateHidden(DialogEntity dialog) {
        insertOrUpdateHidden(dialog, null);
    }

    public void insertOrUpdateHidden(DialogEntity dialog, PlusRepositoryDelegate delegate) {
        // Set before the task starts so its onPostExecute posts plusDatabaseChanged.
        needDialogsUpdate = true;
        if (dialog.hidden) {
            MessagesController.getInstance(currentAccount).hiddenDialogs.add(dialog.did);
        } else {
            MessagesController.getInstance(currentAccount).hiddenDialogs.remove(dialog.did);
        }
        new insertOrUpdateHiddenDialogAsyncTask(delegate, plusDatabase.dialogDao()).execute(dialog);
    }

    public void insertOrUpdateList(List<DialogEntity> list) {
        insertOrUpdateList(list, null);
    }

    /**
     * When a delegate is given, the list task calls it instead of posting a notification.
     */
    public void insertOrUpdateList(List<DialogEntity> list, PlusRepositoryDelegate delegate) {
        needDialogsUpdate = true;
        new insertDialogListAsyncTask(delegate, plusDatabase.dialogDao(), list).execute();
    }

    /**
     * Only hiddenDialogs is updated, although the whole row is removed from the database;
     * favsDialogs is left as it is.
     */
    public void deleteHiddenDialog(DialogEntity dialog) {
        needDialogsUpdate = true;
        MessagesController.getInstance(currentAccount).hiddenDialogs.remove(dialog.did);
        new deleteDialogAsyncTask(plusDatabase.dialogDao()).execute(dialog);
    }

    /**
     * The in-memory sets are not touched here; only the database rows are removed.
     */
    public void deleteList(List<DialogEntity> list) {
        needDialogsUpdate = true;
        new deleteDialogListAsyncTask(plusDatabase.dialogDao(), list).execute();
    }

    public void loadDialogs() {
        new insertDialogAsyncTask(plusDatabase.dialogDao()).execute();
    }

    private void updateAccountUserId() {
    }

    public void getPlusDialogs() {
        // Nothing is read for an account whose client is not activated.
        if (!UserConfig.getInstance(currentAccount).isClientActivated()) {
            return;
        }
        // The synchronous DAO queries run on the storage queue, so they do not block the caller's
        // thread.
        AccountInstance.getInstance(currentAccount).getMessagesStorage().getStorageQueue().postRunnable(() -> {
            boolean wasOldAccount = false;
            // The move from account index to clientUserId runs only in debug builds; otherwise
            // wasOldAccount stays false and rows are read by clientUserId directly. The preference
            // defaults to true, so the first run always checks.
            if(BuildVars.DEBUG_VERSION) {
                SharedPreferences mainPreferences = MessagesController.getMainSettings(currentAccount);
                wasOldAccount = mainPreferences.getBoolean("oldAccount", true);

                if (wasOldAccount) {
                    // Rows stored under the account index are moved to the client user id
                    List<DialogEntity> tempList = PlusRoomDatabase.getDatabase().dialogDao().getAllDialogsByAccountSync(currentAccount);
                    if (tempList.size() > 0) {
                        for (DialogEntity dialog : tempList) {
                            dialog.account = UserConfig.getInstance(currentAccount).clientUserId;
                        }
                        // Loading waits until the rewritten rows are stored; the delegate then
                        // runs in onPostExecute and fills the sets from tempList.
                        insertOrUpdateList(tempList, new PlusRepositoryDelegate() {
                            @Override
                            public void onInsertOrUpdateListCompleted() {
                                loadAllDialogs(tempList);
                            }
                        });
                    } else {
                        // Nothing is stored under the index, so the check is switched off and
                        // loading falls through to the clientUserId query below.
                        mainPreferences.edit().putBoolean("oldAccount", false).apply();
                        wasOldAccount = false;
                    }
                }
            }
            // Skipped while the move is pending, because its delegate does the loading once the
            // write completes.
            if (!wasOldAccount) {
                loadAllDialogs(PlusRoomDatabase.getDatabase().dialogDao().getAllDialogsByAccountSync(UserConfig.getInstance(currentAccount).clientUserId));
            }
        });
    }

    /**
     * All callbacks default to no-ops, so callers override only the ones they need; the tasks call
     * them from onPostExecute.
     */
    public interface PlusRepositoryDelegate {
        default void onInsertCompleted() {

        }

        default void onDeleteCompleted() {

        }

        default void onUpdateCompleted() {

        }

        default void onInsertOrUpdateCompleted() {

        }

        default void onInsertOrUpdateListCompleted() {

        }
    }

    private static class insertOrUpdateFavoriteDialogAsyncTask extends AsyncTask<DialogEntity, Void, Void> {

        private DialogDao dialogDaoAsyncTask;
        private PlusRepositoryDelegate delegate;

        private boolean update;
        private boolean delete;

        insertOrUpdateFavoriteDialogAsyncTask(PlusRepositoryDelegate delegate, DialogDao dao) {
            this.delegate = delegate;
            dialogDaoAsyncTask = dao;
        }

        @Override
        protected Void doInBackground(final DialogEntity... params) {
            DialogEntity newDialog = params[0];
            // An existing row is matched on both did and account, so the same dialog under another
            // account is a separate row.
            DialogEntity oldDialog = dialogDaoAsyncTask.getDialogByDidAndAccount(newDialog.did, newDialog.account);
            if (oldDialog == null) {
                dialogDaoAsyncTask.insert(newDialog);
            } else {
                // A row with neither flag is deleted rather than kept. For example, unfavouriting
                // a dialog that is not hidden deletes its row, while unfavouriting a hidden one
                // only writes fav through updateFav.
                if (!newDialog.hidden && !newDialog.fav) {
                    delete = true;
                    dialogDaoAsyncTask.delete(oldDialog);
                } else {
                    update = true;
                    dialogDaoAsyncTask.updateFav(newDialog.did, newDialog.account, newDialog.fav);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            if (delegate != null) {
                // This is always called first, followed by exactly one of the update, delete or
                // insert callbacks.
                delegate.onInsertOrUpdateCompleted();
                if (update) {
                    delegate.onUpdateCompleted();
                } else if (delete) {
                    delegate.onDeleteCompleted();
                } else {
                    delegate.onInsertCompleted();
                }
            }
        }
    }

    private static class insertOrUpdateHiddenDialogAsyncTask extends AsyncTask<DialogEntity, Void, Void> {

        private DialogDao dialogDaoAsyncTask;
        private PlusRepositoryDelegate delegate;
        /**
         * Kept as a field so that onPostExecute can read its did after the background step.
         */
        private DialogEntity dialog;

        private boolean update;
        private boolean delete;

        insertOrUpdateHiddenDialogAsyncTask(PlusRepositoryDelegate delegate, DialogDao dao) {
            this.delegate = delegate;
            dialogDaoAsyncTask = dao;
        }

        @Override
        protected Void doInBackground(final DialogEntity... params) {
            dialog = params[0];
            DialogEntity oldDialog = dialogDaoAsyncTask.getDialogByDidAndAccount(dialog.did, dialog.account);
            if (oldDialog == null) {
                dialogDaoAsyncTask.insert(dialog);
            } else {
                // Same rule as the favourite task: clearing hidden on a dialog that is not a
                // favourite removes the row, while any other change writes only the hidden column.
                if (!dialog.hidden && !dialog.fav) {
                    delete = true;
                    dialogDaoAsyncTask.delete(oldDialog);
                } else {
                    update = true;
                    dialogDaoAsyncTask.updateHidden(dialog.did, dialog.account, dialog.hidden);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            if (PlusRepository.needDialogsUpdate) {
                // 1 = inserted, 2 = updated, 3 = deleted
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.plusDatabaseChanged, dialog.did, delete ? 3 : (update ? 2 : 1));
            }
            if (delegate != null) {
                delegate.onInsertOrUpdateCompleted();
                if (update) {
                    delegate.onUpdateCompleted();
                } else if (delete) {
                    delegate.onDeleteCompleted();
                } else {
                    delegate.onInsertCompleted();
                }
            }
        }
    }

    private static class insertDialogListAsyncTask extends AsyncTask<DialogEntity, Void, Void> {

        private DialogDao dialogDaoAsyncTask;
        private List<DialogEntity> list;
        private PlusRepositoryDelegate delegate;

        insertDialogListAsyncTask(PlusRepositoryDelegate delegate, DialogDao dao, List<DialogEntity> l) {
            this.delegate = delegate;
            dialogDaoAsyncTask = dao;
            list = l;
        }

        @Override
        protected Void doInBackground(final DialogEntity... param) {
            // The whole list goes to the DAO in one call; how conflicts with existing rows are
            // handled is decided there.
            dialogDaoAsyncTask.insertDialogs(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // Either the delegate is called or a notification is posted, never both. The
            // notification carries only the first did and always code 1, even when existing rows
            // were replaced.
            if (delegate != null) {
                delegate.onInsertOrUpdateListCompleted();
            } else {
                if (PlusRepository.needDialogsUpdate && !list.isEmpty()) {
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.plusDatabaseChanged, list.get(0).did, 1);
                }
            }
        }
    }

    private static class insertDialogAsyncTask extends AsyncTask<DialogEntity, Void, Void> {

        private DialogDao dialogDaoAsyncTask;

        insertDialogAsyncTask(DialogDao dao) {
            dialogDaoAsyncTask = dao;
        }

        @Override
        protected Void doInBackground(final DialogEntity... params) {
            // Each given entity is inserted; loadDialogs gives none.
            for (DialogEntity dialog : params) {
                dialogDaoAsyncTask.insert(dialog);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
        }
    }

    private static class deleteDialogAsyncTask extends AsyncTask<DialogEntity, Void, Void> {

        private DialogDao dialogDaoAsyncTask;
        private DialogEntity dialog;

        deleteDialogAsyncTask(DialogDao dao) {
            dialogDaoAsyncTask = dao;
        }

        @Override
        protected Void doInBackground(final DialogEntity... params) {
            dialog = params[0];
            DialogEntity oldDialog = dialogDaoAsyncTask.getDialogByDidAndAccount(dialog.did, dialog.account);
            // When no matching row exists nothing is deleted, but onPostExecute still posts code 3
            // for the did.
            if (oldDialog != null) {
                dialogDaoAsyncTask.delete(oldDialog);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            if (PlusRepository.needDialogsUpdate) {
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.plusDatabaseChanged, dialog.did, 3);
            }
        }
    }

    private static class deleteDialogListAsyncTask extends AsyncTask<DialogEntity, Void, Void> {

        private DialogDao dialogDaoAsyncTask;
        private List<DialogEntity> list;

        deleteDialogListAsyncTask(DialogDao dao, List<DialogEntity> l) {
            dialogDaoAsyncTask = dao;
            list = l;
        }

        @Override
        protected Void doInBackground(final DialogEntity... params) {
            dialogDaoAsyncTask.deleteDialogs(list);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // As with inserts, only the first did is posted, so observers get one event with code
            // 3 for the whole list, and an empty list posts nothing.
            if (PlusRepository.needDialogsUpdate && !list.isEmpty()) {
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.plusDatabaseChanged, list.get(0).did, 3);
            }
        }
    }
}
