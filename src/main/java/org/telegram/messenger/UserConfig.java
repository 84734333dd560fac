/*
 * Per-account user settings, with one instance per account index. Each instance reads its client
 * user id and contact-sync flag from its own preferences file when it is built, and writes them
 * back in saveConfig. The signed-in user is held only in memory and set by setCurrentUser. The
 * account count is read from "mainconfig" when the class loads and sizes the instance arrays here
 * and in the other per-account classes.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.TLRPC;

public class UserConfig {

    public static int selectedAccount;
    /**
     * Read at start; setMaxAccountCount takes effect after a restart.
     */
    public static int MAX_ACCOUNT_COUNT = getMainConfig().getInt("maxAccountCount", 3);

    /**
     * Sized from MAX_ACCOUNT_COUNT as it stood when the class loaded; a later change to that field
     * does not resize it.
     */
    private static volatile UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private TLRPC.User currentUser;
    public int clientUserId;
    public boolean syncContacts;

    public static UserConfig getInstance(int num) {
        UserConfig localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (UserConfig.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new UserConfig(num);
                }
            }
        }
        return localInstance;
    }

    public UserConfig(int instance) {
        currentAccount = instance;
        SharedPreferences preferences = getPreferences();
        // A file without these keys gives user id 0 and contact sync on.
        clientUserId = preferences.getInt("clientUserId", 0);
        syncContacts = preferences.getBoolean("syncContacts", true);
    }

    private static SharedPreferences getMainConfig() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    private SharedPreferences getPreferences() {
        // Account 0 uses "userconfig", account 2 uses "userconfig2".
        return ApplicationLoader.applicationContext.getSharedPreferences("userconfig" + (currentAccount > 0 ? currentAccount : ""), Context.MODE_PRIVATE);
    }

    public static void setMaxAccountCount(int count) {
        // Only the stored value changes; MAX_ACCOUNT_COUNT and the arrays keep their size until
        // the class loads again.
        getMainConfig().edit().putInt("maxAccountCount", count).commit();
    }

    /**
     * withFile is kept for the callers; the current user is not written, the sign-in gives it at
     * start.
     */
    public void saveConfig(boolean withFile) {
        getPreferences().edit().putInt("clientUserId", clientUserId).putBoolean("syncContacts", syncContacts).commit();
    }

    public boolean isClientActivated() {
        // True only after setCurrentUser in this process, since currentUser is never read from the
        // file.
        return currentUser != null;
    }

    public TLRPC.User getCurrentUser() {
        return currentUser;
    }

    /**
     * user must not be null; its id becomes clientUserId, which the next saveConfig stores.
     */
    public void setCurrentUser(TLRPC.User user) {
        currentUser = user;
        clientUserId = user.id;
    }
}
