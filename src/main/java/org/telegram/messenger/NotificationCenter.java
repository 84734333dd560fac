/*
 * A per-account event bus. Event ids are ints handed out in order from totalEvents when the class
 * loads, observers register per id, and postNotificationName calls every observer of an id on the
 * main thread with the account number and the posted arguments. Each account has its own instance
 * and observer map, and a global instance with account -1 carries events tied to no account. The
 * observer map has no lock; posts always read it on the main thread.
 */
package org.telegram.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    /**
     * The next free id. Each constant below takes the current value and raises it, so
     * dialogsNeedReload is 1, dialogFiltersUpdated 2 and so on; ids depend on declaration order.
     */
    private static int totalEvents = 1;

    public static final int dialogsNeedReload = totalEvents++;
    public static final int dialogFiltersUpdated = totalEvents++;
    public static final int categoriesUpdated = totalEvents++;
    public static final int plusDatabaseChanged = totalEvents++;
    public static final int fileLoaded = totalEvents++;

    /**
     * Event id to its observers, in order of registration.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final int currentAccount;

    private static volatile NotificationCenter[] Instance = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];
    private static volatile NotificationCenter globalInstance;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    public static NotificationCenter getInstance(int num) {
        NotificationCenter localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationCenter(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Same double-checked lock as getInstance; its observers receive -1 as the account.
     */
    public static NotificationCenter getGlobalInstance() {
        NotificationCenter localInstance = globalInstance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = globalInstance;
                if (localInstance == null) {
                    globalInstance = localInstance = new NotificationCenter(-1);
                }
            }
        }
        return localInstance;
    }

    public NotificationCenter(int account) {
        currentAccount = account;
    }

    /**
     * Tells the observers of id on the UI thread; a post from another thread is handed to it.
     */
    public void postNotificationName(int id, Object... args) {
        // From another thread the call is reposted to the UI thread with the same arguments and
        // returns at once, so the observers run after this returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        // No observer was ever registered for id: nothing happens.
        if (list == null) {
            return;
        }
        // A copy, so observers may add or remove themselves while being told
        for (NotificationCenterDelegate delegate : new ArrayList<>(list)) {
            delegate.didReceivedNotification(id, currentAccount, args);
        }
    }

    /**
     * The list for an id is made on first use; adding the same observer twice keeps one entry, so
     * it is told once.
     */
    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<>());
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * Unknown ids and observers not in the list are ignored; an emptied list stays in the map.
     */
    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }
}
