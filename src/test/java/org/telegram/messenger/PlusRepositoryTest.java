/*
 * Runs PlusRepository in a Robolectric sandbox. Each test clears the static singletons, sets
 * clientUserId, and records the repository's delegate calls and plusDatabaseChanged posts in
 * lists. Room work happens off the main thread, so database checks go through read, and waits go
 * through await, which idles the main looper so main-thread callbacks run. The tests pass
 * DialogEntity arguments as account, did, fav, hidden.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.db.PlusRoomDatabase;
import org.telegram.db.dao.DialogDao;
import org.telegram.db.entity.DialogEntity;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class PlusRepositoryTest {

    private static final int ACCOUNT = 0;
    private static final int USER = 7;
    /**
     * A single thread, so test reads run one at a time and never on the main thread.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    private PlusRepository repo;
    private final ArrayList<String> posts = new ArrayList<>();
    /**
     * Each post's arguments are stored as their toString, so assertions compare strings like
     * "[300, 1]".
     */
    private final NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> posts.add(Arrays.toString(args));

    @Before
    public void setUp() throws Exception {
        // The sandbox keeps static singletons from test to test: start from a fresh app state
        reset(PlusRoomDatabase.class, "INSTANCE");
        reset(PlusRepository.class, "INSTANCE");
        reset(MessagesController.class, "Instance");
        reset(UserConfig.class, "Instance");
        // Rows are filed under USER (7) from the start. signIn is called separately in the tests
        // that need a current user.
        UserConfig.getInstance(ACCOUNT).clientUserId = USER;
        repo = PlusRepository.getInstance(ACCOUNT);
        NotificationCenter.getGlobalInstance().addObserver(observer, NotificationCenter.plusDatabaseChanged);
    }

    @After
    public void tearDown() {
        NotificationCenter.getGlobalInstance().removeObserver(observer, NotificationCenter.plusDatabaseChanged);
    }

    @Test
    public void favoriteInsertsUpdatesOnlyFavAndDeletes() {
        ArrayList<String> calls = new ArrayList<>();
        // Each single write gives two delegate calls, "done" first and then the specific one, as
        // the final assertion shows. The in-memory favourite list changes at once, before the
        // database write finishes.
        repo.insertOrUpdateFavorite(new DialogEntity(USER, 100, true, false), recorder(calls));
        assertTrue(favs().contains(100L));
        await(() -> calls.size() == 2);
        assertTrue(read(() -> dao().getDialogByDidAndAccount(100, USER)).fav);

        // Incoming hidden true makes this an update even though fav turns false. Only fav is
        // written, so the stored row keeps hidden false but still exists.
        repo.insertOrUpdateFavorite(new DialogEntity(USER, 100, false, true), recorder(calls));
        assertFalse(favs().contains(100L));
        await(() -> calls.size() == 4);
        DialogEntity row = read(() -> dao().getDialogByDidAndAccount(100, USER));
        assertFalse(row.fav);
        assertFalse(row.hidden);

        // With both flags false, the row is deleted.
        repo.insertOrUpdateFavorite(new DialogEntity(USER, 100, false, false), recorder(calls));
        await(() -> calls.size() == 6);
        assertNull(read(() -> dao().getDialogByDidAndAccount(100, USER)));
        assertEquals("[done, insert, done, update, done, delete]", calls.toString());
    }

    @Test
    public void hiddenFollowsTheSameRulesAndPostsEachChange() {
        // Hidden writes follow the favourite rules: the in-memory list changes at once, and each
        // change sends one post instead of delegate calls.
        repo.insertOrUpdateHidden(new DialogEntity(USER, 300, false, true));
        assertTrue(hidden().contains(300L));
        await(() -> posts.size() == 1);

        // Incoming fav true keeps the row, but only hidden is written, so fav stays false.
        repo.insertOrUpdateHidden(new DialogEntity(USER, 300, true, false));
        assertFalse(hidden().contains(300L));
        await(() -> posts.size() == 2);
        DialogEntity row = read(() -> dao().getDialogByDidAndAccount(300, USER));
        assertFalse(row.hidden);
        assertFalse(row.fav);

        repo.insertOrUpdateHidden(new DialogEntity(USER, 300, false, false));
        await(() -> posts.size() == 3);
        assertNull(read(() -> dao().getDialogByDidAndAccount(300, USER)));

        // deleteHiddenDialog removes the row regardless of its flags and sends the same "[300, 3]"
        // post as the flag-driven delete.
        repo.insertOrUpdateHidden(new DialogEntity(USER, 300, false, true));
        await(() -> posts.size() == 4);
        repo.deleteHiddenDialog(new DialogEntity(USER, 300, false, true));
        assertFalse(hidden().contains(300L));
        await(() -> posts.size() == 5);
        assertNull(read(() -> dao().getDialogByDidAndAccount(300, USER)));
        assertEquals("[[300, 1], [300, 2], [300, 3], [300, 1], [300, 3]]", posts.toString());
    }

    @Test
    public void listWriteTellsTheDelegateOrPostsTheFirstDidAndDeleteListRemoves() {
        ArrayList<String> calls = new ArrayList<>();
        // With a delegate, a list write makes only the "list" call and posts nothing.
        repo.insertOrUpdateList(Arrays.asList(new DialogEntity(USER, 401, true, false), new DialogEntity(USER, 402, false, true)), recorder(calls));
        await(() -> calls.size() == 1);
        assertEquals("[list]", calls.toString());
        assertTrue(posts.isEmpty());

        // Without a delegate, one post carries only the first entity's did, 403, however long the
        // list is.
        repo.insertOrUpdateList(Arrays.asList(new DialogEntity(USER, 403, true, false), new DialogEntity(USER, 404, true, false)));
        await(() -> posts.size() == 1);
        List<DialogEntity> rows = read(() -> dao().getAllDialogsByAccountSync(USER));
        assertEquals(4, rows.size());

        // deleteList also posts once, naming 401, the first row the query returned.
        repo.deleteList(rows);
        await(() -> posts.size() == 2);
        assertTrue(read(() -> dao().getAllDialogsByAccountSync(USER)).isEmpty());
        assertEquals("[[403, 1], [401, 3]]", posts.toString());
    }

    @Test
    public void readsRowsByAccountDidAndRowId() {
        ArrayList<String> calls = new ArrayList<>();
        ArrayList<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected instead of lost, so the final check
        // fails the test if any occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Called before any rows exist; the observed queries below must still return the rows
        // written after it.
        repo.loadDialogs();
        // Row 502 belongs to account 8. getAllDialogs and getHidden include it, while
        // getAllDialogsByAccount returns only USER's row, 501.
        repo.insertOrUpdateList(Arrays.asList(new DialogEntity(USER, 501, true, false), new DialogEntity(8, 502, false, true)), recorder(calls));
        await(() -> calls.size() == 1);

        assertEquals(2, observe(repo.getAllDialogs()).size());
        List<DialogEntity> mine = observe(repo.getAllDialogsByAccount());
        assertEquals(1, mine.size());
        assertEquals(501, mine.get(0).did);
        assertEquals(501, observe(repo.getFavs()).get(0).did);
        List<DialogEntity> hidden = observe(repo.getHidden());
        assertEquals(1, hidden.size());
        assertEquals(502, hidden.get(0).did);
        // loadDialog finds 502 by did alone, even though it belongs to account 8.
        assertEquals(8, observe(repo.loadDialog(502)).account);
        // loadDialogSync takes the row id, not the did, and blocks, so it also runs through read.
        assertEquals(501, read(() -> repo.loadDialogSync(mine.get(0).id)).did);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void startLoadsRowsOnceAfterSignInAndMovesOldFavoritesOnce() {
        ArrayList<String> calls = new ArrayList<>();
        // Rows already in the new database before start-up. The older store then gets one
        // favourite, 603, which the migration must add.
        repo.insertOrUpdateList(Arrays.asList(new DialogEntity(USER, 601, true, false), new DialogEntity(USER, 602, false, true)), recorder(calls));
        await(() -> calls.size() == 1);
        // Account 0 uses the file name without a suffix, as Favorite.getList builds it.
        File oldStore = ApplicationLoader.applicationContext.getDatabasePath("favorites");
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(oldStore, null)) {
            db.execSQL("CREATE TABLE favorites(did INTEGER)");
            db.execSQL("INSERT INTO favorites VALUES(603)");
        }

        // Before signIn, getPlusDialogs leaves dialogsLoaded false. Flushing the storage queue
        // first lets any queued work run before the check.
        repo.getPlusDialogs();
        flushStorageQueue();
        assertFalse(repo.dialogsLoaded);

        signIn();
        repo.getPlusDialogs();
        // The older store's 603 must appear in the in-memory favourites and also as a row under
        // USER; each is awaited on its own.
        await(() -> favs().contains(603L));
        await(() -> read(() -> dao().getDialogByDidAndAccount(603, USER)) != null);
        // 601 comes before 603: stored rows are listed first and migrated ids after them.
        assertEquals("[601, 603]", favs().toString());
        assertEquals("[602]", hidden().toString());

        // A second call must change nothing, so 603 is not added again.
        repo.getPlusDialogs();
        flushStorageQueue();
        assertEquals("[601, 603]", favs().toString());
    }

    @Test
    public void debugBuildMovesRowsFromAccountIndexToClientUserId() {
        ArrayList<String> calls = new ArrayList<>();
        // Filed under the account index 0 rather than under the user id.
        repo.insertOrUpdateList(Arrays.asList(new DialogEntity(ACCOUNT, 701, true, false)), recorder(calls));
        await(() -> calls.size() == 1);
        // The flag is static and the sandbox shares static state, so try/finally keeps it from
        // leaking into later tests.
        BuildVars.DEBUG_VERSION = true;
        try {
            signIn();
            repo.getPlusDialogs();
            await(() -> repo.dialogsLoaded);
        } finally {
            BuildVars.DEBUG_VERSION = false;
        }
        assertEquals("[701]", favs().toString());
        // After the debug-build move, the row lives under USER and nothing is left under index 0.
        assertTrue(read(() -> dao().getDialogByDidAndAccount(701, USER)).fav);
        assertTrue(read(() -> dao().getAllDialogsByAccountSync(ACCOUNT)).isEmpty());
    }

    @Test
    public void debugBuildWithNoRowsUnderAccountIndexStillLoadsTheUsersRows() {
        ArrayList<String> calls = new ArrayList<>();
        // No rows exist under index 0, so the debug move has nothing to do, but loading must still
        // finish.
        repo.insertOrUpdateList(Arrays.asList(new DialogEntity(USER, 801, false, true)), recorder(calls));
        await(() -> calls.size() == 1);
        BuildVars.DEBUG_VERSION = true;
        try {
            signIn();
            repo.getPlusDialogs();
            flushStorageQueue();
        } finally {
            BuildVars.DEBUG_VERSION = false;
        }
        assertTrue(repo.dialogsLoaded);
        assertEquals("[801]", hidden().toString());
    }

    private static void signIn() {
        TLRPC.User user = new TLRPC.TL_user();
        user.id = USER;
        // The tests call this before getPlusDialogs when they expect it to load rows.
        UserConfig.getInstance(ACCOUNT).setCurrentUser(user);
    }

    private static ArrayList<Long> favs() {
        // Returns the controller's field itself, so assertions see its current contents.
        return MessagesController.getInstance(ACCOUNT).favsDialogs;
    }

    private static ArrayList<Long> hidden() {
        return MessagesController.getInstance(ACCOUNT).hiddenDialogs;
    }

    private static DialogDao dao() {
        return PlusRoomDatabase.getDatabase().dialogDao();
    }

    private static PlusRepository.PlusRepositoryDelegate recorder(List<String> calls) {
        return new PlusRepository.PlusRepositoryDelegate() {
            @Override
            public void onInsertCompleted() {
                calls.add("insert");
            }

            @Override
            public void onDeleteCompleted() {
                calls.add("delete");
            }

            @Override
            public void onUpdateCompleted() {
                calls.add("update");
            }

            @Override
            public void onInsertOrUpdateCompleted() {
                calls.add("done");
            }

            @Override
            public void onInsertOrUpdateListCompleted() {
                calls.add("list");
            }
        };
    }

    /** Room refuses queries on the main thread, which the test thread is. */
    private static <T> T read(Callable<T> query) {
        try {
            // Waits at most 5 seconds. A timeout or a query exception becomes a RuntimeException
            // that fails the test.
            return background.submit(query).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T observe(LiveData<T> data) {
        ArrayList<T> values = new ArrayList<>();
        // Only the first value delivered is returned. LiveData delivers on the main looper, which
        // await idles.
        data.observeForever(values::add);
        await(() -> !values.isEmpty());
        return values.get(0);
    }

    private static void await(BooleanSupplier done) {
        // Polls up to 2000 times with 10 ms sleeps, about 20 seconds in all, idling the main
        // looper each round so posted callbacks run. The final assertTrue fails the test on
        // timeout.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static void flushStorageQueue() {
        CountDownLatch latch = new CountDownLatch(1);
        // A marker task on the storage queue. Once it has run, work posted before it is taken to
        // be done.
        MessagesStorage.getInstance(ACCOUNT).getStorageQueue().postRunnable(latch::countDown);
        await(() -> latch.getCount() == 0);
    }

    private static void reset(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        // Singleton arrays keep their length and only their slots are cleared, so getInstance
        // builds fresh instances. A single-instance field holds the database, which is closed
        // before the field is cleared so the next test opens a new one.
        if (value instanceof Object[]) {
            Arrays.fill((Object[]) value, null);
        } else if (value != null) {
            ((PlusRoomDatabase) value).close();
            field.set(null, null);
        }
    }
}
