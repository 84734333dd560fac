/*
 * Per-account contact sync with the server. forceImportContacts reads phone numbers on a
 * background queue and uploads them, and resetImportedContacts clears them on the server; both end
 * in loadContacts, which refreshes the user cache and the contacts list. Every state change is
 * posted through runOnUIThread, so contacts and contactsLoaded are only written on the UI thread.
 */
package org.telegram.messenger;

import android.database.Cursor;
import android.provider.ContactsContract;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

public class ContactsController {

    private final int currentAccount;
    private static volatile ContactsController[] Instance = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * Replaced wholesale by each loadContacts reply rather than merged. contactsLoaded turns true
     * with the first reply and nothing here sets it back.
     */
    public ArrayList<TLRPC.TL_contact> contacts = new ArrayList<>();
    public boolean contactsLoaded;

    public static ContactsController getInstance(int num) {
        ContactsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ContactsController(num);
                }
            }
        }
        return localInstance;
    }

    public ContactsController(int instance) {
        currentAccount = instance;
    }

    /**
     * Sends every phone number of the device's address book to the server, then loads the contacts.
     */
    public void forceImportContacts() {
        // The content-provider query runs on globalQueue, off the UI thread.
        Utilities.globalQueue.postRunnable(() -> {
            TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
            try (Cursor cursor = ApplicationLoader.applicationContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
                // A null cursor ends the loop at once. If the query fails or finds nothing, the
                // import request is still sent, with an empty list.
                while (cursor != null && cursor.moveToNext()) {
                    TLRPC.TL_inputPhoneContact contact = new TLRPC.TL_inputPhoneContact();
                    contact.phone = cursor.getString(0);
                    req.contacts.add(contact);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                // Failures are dropped silently. On success, the returned users are cached before
                // loadContacts runs.
                if (response != null) {
                    AndroidUtilities.runOnUIThread(() -> {
                        MessagesController.getInstance(currentAccount).putUsers(((TLRPC.TL_contacts_importedContacts) response).users, new ArrayList<>());
                        loadContacts(false, 0);
                    });
                }
            });
        });
    }

    public void loadContacts(boolean fromCache, long hash) {
        // A failed request leaves the previous list and contactsLoaded untouched.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_getContacts(), (response, error) -> {
            if (response != null) {
                TLRPC.TL_contacts_contacts res = (TLRPC.TL_contacts_contacts) response;
                // Users are stored before the list is swapped, so readers of contacts can resolve
                // each entry's user.
                AndroidUtilities.runOnUIThread(() -> {
                    MessagesController.getInstance(currentAccount).putUsers(res.users, new ArrayList<>());
                    contacts = res.contacts;
                    contactsLoaded = true;
                });
            }
        });
    }

    /**
     * Makes the server forget the imported phone contacts, then loads what is left.
     */
    public void resetImportedContacts() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_resetSaved(), (response, error) -> {
            if (response != null) {
                AndroidUtilities.runOnUIThread(() -> loadContacts(false, 0));
            }
        });
    }
}
