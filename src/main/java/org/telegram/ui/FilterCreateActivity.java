/*
 * Turns the new settings into an updateDialogFilter request and waits for the server's reply. Only
 * then, on the UI thread, are the settings copied onto the local filter object, which is then
 * persisted. When the request fails nothing local changes, so the caller's filter keeps its old
 * values.
 */
package org.telegram.ui;

import android.util.LongSparseArray;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public class FilterCreateActivity extends BaseFragment {

    /**
     * Sends the filter with the new values to the server. Once it is stored there, the values are
     * put on the filter, a new one is added to MessagesController (first when atBegin), the filter
     * is saved in MessagesStorage and onFinish runs on the UI thread. newPinned maps a dialog id to
     * its order or to true. No caller asks for a progress dialog.
     */
    public static void saveFilterToServer(MessagesController.DialogFilter filter, int newFlags, String newName, ArrayList<Integer> newAlwaysShow, ArrayList<Integer> newNeverShow, LongSparseArray<?> newPinned, boolean creatingNew, boolean atBegin, boolean hasUserChanged, boolean resetUnreadCounter, boolean progress, BaseFragment fragment, Runnable onFinish) {
        // The account comes from UserConfig.selectedAccount, not from fragment, so the request
        // goes to whichever account is selected at call time.
        int account = UserConfig.selectedAccount;
        MessagesController messagesController = MessagesController.getInstance(account);
        TLRPC.TL_messages_updateDialogFilter req = new TLRPC.TL_messages_updateDialogFilter();
        req.id = filter.id;
        req.filter = new TLRPC.TL_dialogFilter();
        req.filter.id = filter.id;
        req.filter.title = newName;
        req.filter.emoticon = filter.emoticon;
        // Each flag bit becomes one boolean on the request. For example, newFlags with only the
        // CONTACTS and EXCLUDE_MUTED bits set sends contacts and exclude_muted as true and every
        // other flag as false.
        req.filter.contacts = (newFlags & MessagesController.DIALOG_FILTER_FLAG_CONTACTS) != 0;
        req.filter.non_contacts = (newFlags & MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS) != 0;
        req.filter.groups = (newFlags & MessagesController.DIALOG_FILTER_FLAG_GROUPS) != 0;
        req.filter.broadcasts = (newFlags & MessagesController.DIALOG_FILTER_FLAG_CHANNELS) != 0;
        req.filter.bots = (newFlags & MessagesController.DIALOG_FILTER_FLAG_BOTS) != 0;
        req.filter.exclude_muted = (newFlags & MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_MUTED) != 0;
        req.filter.exclude_read = (newFlags & MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_READ) != 0;
        req.filter.exclude_archived = (newFlags & MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED) != 0;
        for (int id : newAlwaysShow) {
            req.filter.include_peers.add(messagesController.getInputPeer(id));
        }
        for (int id : newNeverShow) {
            req.filter.exclude_peers.add(messagesController.getInputPeer(id));
        }
        // Only the keys of newPinned are sent, in the array's ascending key order; the mapped
        // values stay local.
        for (int a = 0; a < newPinned.size(); a++) {
            req.filter.pinned_peers.add(messagesController.getInputPeer((int) newPinned.keyAt(a)));
        }
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // On error the callback returns without running onFinish, so a caller waiting on it
            // gets no signal.
            if (error != null) {
                return;
            }
            filter.flags = newFlags;
            filter.name = newName;
            filter.alwaysShow = newAlwaysShow;
            filter.neverShow = newNeverShow;
            filter.pinnedDialogs = newPinned;
            // An edited filter is already in the controller's list, so only a new one is added.
            // With atBegin, the remove and add(0) move it to the front wherever putDialogFilter
            // placed it.
            if (creatingNew) {
                messagesController.putDialogFilter(filter);
                if (atBegin) {
                    messagesController.dialogFilters.remove(filter);
                    messagesController.dialogFilters.add(0, filter);
                }
            }
            MessagesStorage.getInstance(account).saveDialogFilter(filter, atBegin, true);
            if (onFinish != null) {
                onFinish.run();
            }
        }));
    }
}
