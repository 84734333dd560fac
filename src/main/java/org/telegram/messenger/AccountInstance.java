/*
 * Per-account handle, one per slot, that forwards to the account's MessagesController and
 * MessagesStorage singletons, so code holding it needs only the account number.
 */
package org.telegram.messenger;

public class AccountInstance {

    private final int currentAccount;
    private static volatile AccountInstance[] Instance = new AccountInstance[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * num must lie between 0 and MAX_ACCOUNT_COUNT - 1, or the array access throws. The locked
     * re-check keeps two threads from creating separate instances for the same slot.
     */
    public static AccountInstance getInstance(int num) {
        AccountInstance localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (AccountInstance.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new AccountInstance(num);
                }
            }
        }
        return localInstance;
    }

    public AccountInstance(int instance) {
        currentAccount = instance;
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }
}
