/*
 * Per-account cache and loader for users, chats, dialogs and dialog folders. loadDialogs pages
 * dialogs in from the server per folder, filling allDialogs, dialogs_dict and dialogMessage;
 * getDialogs then filters that list by folder and by the hidden and favourite sets. Folders start
 * from MessagesStorage in the constructor, loadRemoteFilters swaps in the server's set, and
 * putDialogFilter keeps the list and both lookup maps in step. Server callbacks hop to the UI
 * thread before touching these fields.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LongSparseArray;
import android.util.SparseArray;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class MessagesController {

    /**
     * Bit flags for DialogFilter.flags. Values 1 to 16 select kinds of chat, and 32 to 128 exclude
     * dialogs.
     */
    public static final int DIALOG_FILTER_FLAG_CONTACTS = 1;
    public static final int DIALOG_FILTER_FLAG_NON_CONTACTS = 2;
    public static final int DIALOG_FILTER_FLAG_GROUPS = 4;
    public static final int DIALOG_FILTER_FLAG_CHANNELS = 8;
    public static final int DIALOG_FILTER_FLAG_BOTS = 16;
    public static final int DIALOG_FILTER_FLAG_ALL_CHATS = 31;
    public static final int DIALOG_FILTER_FLAG_EXCLUDE_MUTED = 32;
    public static final int DIALOG_FILTER_FLAG_EXCLUDE_READ = 64;
    public static final int DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED = 128;

    /**
     * A chat folder. id keys dialogFiltersById, a nonzero type keys dialogFiltersByType, and local
     * marks a folder that loadRemoteFilters keeps. alwaysShow and neverShow hold peer ids:
     * positive for users, negative for chats and channels.
     */
    public static class DialogFilter {
        public int id;
        public String name;
        public String emoticon;
        public int flags;
        public int type;
        public boolean local;
        public boolean hide;
        public int pendingUnreadCount;
        public ArrayList<Integer> alwaysShow = new ArrayList<>();
        public ArrayList<Integer> neverShow = new ArrayList<>();
        // Raw, since callers keep its clone as LongSparseArray<Integer> (order) or <Boolean>
        public LongSparseArray pinnedDialogs = new LongSparseArray<>();
    }

    private final int currentAccount;
    private static volatile MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * Keyed by positive user and chat ids. These are concurrent maps, so reads and writes from
     * different threads need no lock.
     */
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    /**
     * allDialogs and dialogs_dict hold the same Dialog objects. The list keeps the sorted order;
     * the map answers lookups by id and stops loadDialogs from adding a dialog twice.
     */
    private final ArrayList<TLRPC.Dialog> allDialogs = new ArrayList<>();
    public LongSparseArray<TLRPC.Dialog> dialogs_dict = new LongSparseArray<>();
    public LongSparseArray<TLRPC.Message> dialogMessage = new LongSparseArray<>();
    public ArrayList<Long> favsDialogs = new ArrayList<>();
    public ArrayList<Long> hiddenDialogs = new ArrayList<>();

    /**
     * Per-folder paging state for loadDialogs, keyed by folder id: whether a request is in flight,
     * whether the server list is exhausted, and the top_message id to resume after.
     */
    private final SparseArray<Boolean> loadingDialogs = new SparseArray<>();
    private final SparseArray<Boolean> dialogsEndReached = new SparseArray<>();
    private final SparseArray<Integer> nextDialogsOffset = new SparseArray<>();

    /**
     * Three views of one folder set, kept in step by putDialogFilter: the ordered list, a map by
     * id, and a map by nonzero type.
     */
    public ArrayList<DialogFilter> dialogFilters = new ArrayList<>();
    public SparseArray<DialogFilter> dialogFiltersById = new SparseArray<>();
    public SparseArray<DialogFilter> dialogFiltersByType = new SparseArray<>();

    /**
     * num must be below MAX_ACCOUNT_COUNT. Creation is locked and re-checked, so each slot gets
     * exactly one controller.
     */
    public static MessagesController getInstance(int num) {
        MessagesController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesController(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesController(int num) {
        currentAccount = num;
        // The account's saved folders are loaded during construction, so the first getInstance
        // call also reads storage.
        for (DialogFilter filter : MessagesStorage.getInstance(num).loadDialogFilters()) {
            putDialogFilter(filter);
        }
    }

    public static SharedPreferences getMainSettings(int account) {
        // Account 0 and negative numbers share "mainconfig"; account 2 uses "mainconfig2".
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig" + (account > 0 ? account : ""), Context.MODE_PRIVATE);
    }

    public SendMessagesHelper getSendMessagesHelper() {
        return SendMessagesHelper.getInstance(currentAccount);
    }

    public TLRPC.User getUser(Integer id) {
        return users.get(id);
    }

    public TLRPC.Chat getChat(Integer id) {
        return chats.get(id);
    }

    public void putUser(TLRPC.User user) {
        users.put(user.id, user);
    }

    public void putUsers(ArrayList<TLRPC.User> list, ArrayList<TLRPC.Chat> chatList) {
        for (TLRPC.User user : list) {
            users.put(user.id, user);
        }
        for (TLRPC.Chat chat : chatList) {
            chats.put(chat.id, chat);
        }
    }

    public TLRPC.InputPeer getInputPeer(int id) {
        TLRPC.InputPeer peer;
        // Negative ids are chats. A cached TL_channel gives a channel peer; any other chat, or one
        // not cached, gives a basic chat peer. For example, -77 with no cached chat gives chat_id
        // 77.
        if (id < 0) {
            TLRPC.Chat chat = getChat(-id);
            if (chat instanceof TLRPC.TL_channel) {
                peer = new TLRPC.TL_inputPeerChannel();
                peer.channel_id = -id;
            } else {
                peer = new TLRPC.TL_inputPeerChat();
                peer.chat_id = -id;
            }
        } else {
            peer = new TLRPC.TL_inputPeerUser();
            peer.user_id = id;
        }
        return peer;
    }

    public ArrayList<TLRPC.Dialog> getAllDialogs() {
        return allDialogs;
    }

    public ArrayList<TLRPC.Dialog> getDialogs(int folderId) {
        return getDialogs(0, folderId);
    }

    /**
     * The folder's dialogs in sorted order, hidden ones left out: type 26 the favourites, 27 the chats
     * the user created or administers, any other type all of them. A new list on each call.
     */
    public ArrayList<TLRPC.Dialog> getDialogs(int type, int folderId) {
        ArrayList<TLRPC.Dialog> dialogs = new ArrayList<>();
        for (TLRPC.Dialog dialog : allDialogs) {
            // Only negative ids are chats. A user dialog gets null here, so it never passes type
            // 27.
            TLRPC.Chat chat = dialog.id < 0 ? getChat((int) -dialog.id) : null;
            // For example, type 27 keeps dialog -5 only when chat 5 is cached and the user created
            // it or has admin rights.
            if (dialog.folder_id == folderId && !hiddenDialogs.contains(dialog.id)
                    && (type == 26 ? favsDialogs.contains(dialog.id) : type != 27 || chat != null && (chat.creator || chat.admin_rights != null))) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    public ArrayList<TLRPC.Dialog> getDialogsByType(int type, int folderId) {
        return getDialogs(type, folderId);
    }

    /**
     * Pinned first, then the latest message first.
     */
    public void sortDialogs(LongSparseArray<TLRPC.Chat> chatsDict) {
        // Sorts allDialogs in place; unpinned dialogs dated 100 and 200 end up with 200 first.
        Collections.sort(allDialogs, (a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Integer.compare(b.last_message_date, a.last_message_date));
    }

    public boolean isLoadingDialogs(int folderId) {
        return loadingDialogs.get(folderId, false);
    }

    public boolean isServerDialogsEndReached(int folderId) {
        return dialogsEndReached.get(folderId, false);
    }

    /**
     * Asks the server for the next count dialogs of the folder (offset -1: after those loaded).
     * Posts dialogsNeedReload when they are in, or at once when all are loaded.
     */
    public void loadDialogs(int folderId, int offset, int count, boolean fromCache) {
        // While a request for the folder is running, later calls do nothing until its reply clears
        // the flag set below.
        if (isLoadingDialogs(folderId)) {
            return;
        }
        if (isServerDialogsEndReached(folderId)) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
            return;
        }
        loadingDialogs.put(folderId, true);
        TLRPC.TL_messages_getDialogs req = new TLRPC.TL_messages_getDialogs();
        req.folder_id = folderId;
        req.limit = count;
        // A positive offset is used as given. Zero or -1 resumes from the stored top_message,
        // which is 0 for the first page.
        req.offset_id = offset > 0 ? offset : nextDialogsOffset.get(folderId, 0);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared on every reply, errors included, so a failed page can be requested again.
            loadingDialogs.put(folderId, false);
            if (response instanceof TLRPC.messages_Dialogs) {
                TLRPC.messages_Dialogs res = (TLRPC.messages_Dialogs) response;
                putUsers(res.users, res.chats);
                for (TLRPC.Message message : res.messages) {
                    dialogMessage.put(message.dialog_id, message);
                }
                for (TLRPC.Dialog dialog : res.dialogs) {
                    // Known ids are skipped, so a page that overlaps earlier ones adds no
                    // duplicates.
                    if (dialogs_dict.get(dialog.id) == null) {
                        dialogs_dict.put(dialog.id, dialog);
                        allDialogs.add(dialog);
                    }
                    // After the loop, this holds the last dialog's top_message, which is the
                    // offset for the next page.
                    nextDialogsOffset.put(folderId, dialog.top_message);
                }
                // Only a slice with entries leaves more to load. A full TL_messages_dialogs or an
                // empty slice marks the end, after which loadDialogs posts at once without asking
                // the server.
                dialogsEndReached.put(folderId, !(res instanceof TLRPC.TL_messages_dialogsSlice) || res.dialogs.isEmpty());
                sortDialogs(null);
            }
            // Posted after errors too, so listeners always hear back from a load.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        }));
    }

    /**
     * Forgets every dialog and loads them again from the server, archived ones too.
     */
    public void forceResetDialogs() {
        allDialogs.clear();
        dialogs_dict.clear();
        dialogMessage.clear();
        // Clearing the flags lets the two loads below run even if an older request is still out.
        // It also clears the end marker, so paging restarts from offset 0.
        loadingDialogs.clear();
        dialogsEndReached.clear();
        nextDialogsOffset.clear();
        sortDialogs(null);
        loadDialogs(0, -1, 100, false);
        loadDialogs(1, -1, 100, false);
    }

    public void putDialogFilter(DialogFilter filter) {
        // A filter with the same id replaces the old object, and the new one is appended, so an
        // updated folder moves to the end of dialogFilters.
        DialogFilter old = dialogFiltersById.get(filter.id);
        if (old != null) {
            dialogFilters.remove(old);
        }
        dialogFilters.add(filter);
        dialogFiltersById.put(filter.id, filter);
        // Filters of type 0 aren't indexed by type.
        if (filter.type != 0) {
            dialogFiltersByType.put(filter.type, filter);
        }
    }

    /**
     * Replaces the folders kept by the server with those it returns now; local folders stay.
     */
    public void loadRemoteFilters(boolean force) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_messages_getDialogFilters(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Any response that isn't a vector, errors included, leaves the current folders as
            // they are and posts nothing.
            if (!(response instanceof TLRPC.Vector)) {
                return;
            }
            // Walks backward so that removing index a doesn't shift entries still to be visited.
            // Server folders are also deleted from storage.
            for (int a = dialogFilters.size() - 1; a >= 0; a--) {
                DialogFilter filter = dialogFilters.get(a);
                if (!filter.local) {
                    dialogFilters.remove(a);
                    dialogFiltersById.remove(filter.id);
                    MessagesStorage.getInstance(currentAccount).deleteDialogFilter(filter);
                }
            }
            for (Object object : ((TLRPC.Vector) response).objects) {
                TLRPC.TL_dialogFilter tl = (TLRPC.TL_dialogFilter) object;
                if (dialogFiltersById.get(tl.id) != null) {
                    continue; // a local folder, also kept on the server
                }
                DialogFilter filter = new DialogFilter();
                filter.id = tl.id;
                filter.name = tl.title;
                filter.emoticon = tl.emoticon;
                // Each boolean sets one bit; for example, contacts and groups with exclude_muted
                // give 1|4|32 = 37.
                filter.flags = (tl.contacts ? DIALOG_FILTER_FLAG_CONTACTS : 0) | (tl.non_contacts ? DIALOG_FILTER_FLAG_NON_CONTACTS : 0)
                        | (tl.groups ? DIALOG_FILTER_FLAG_GROUPS : 0) | (tl.broadcasts ? DIALOG_FILTER_FLAG_CHANNELS : 0) | (tl.bots ? DIALOG_FILTER_FLAG_BOTS : 0)
                        | (tl.exclude_muted ? DIALOG_FILTER_FLAG_EXCLUDE_MUTED : 0) | (tl.exclude_read ? DIALOG_FILTER_FLAG_EXCLUDE_READ : 0)
                        | (tl.exclude_archived ? DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED : 0);
                for (TLRPC.InputPeer peer : tl.include_peers) {
                    filter.alwaysShow.add(getPeerId(peer));
                }
                for (TLRPC.InputPeer peer : tl.exclude_peers) {
                    filter.neverShow.add(getPeerId(peer));
                }
                // A pinned peer's index is stored as its order, so the first pinned peer maps to
                // 0.
                for (int a = 0; a < tl.pinned_peers.size(); a++) {
                    filter.pinnedDialogs.put(getPeerId(tl.pinned_peers.get(a)), a);
                }
                putDialogFilter(filter);
                // Each new server folder is also saved, so the constructor finds it on the next
                // start.
                MessagesStorage.getInstance(currentAccount).saveDialogFilter(filter, false, false);
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogFiltersUpdated);
        }));
    }

    private static int getPeerId(TLRPC.InputPeer peer) {
        // User ids stay positive; chat and channel ids are negated. For example, channel 9 gives
        // -9, and an input peer with all three ids at 0 gives 0.
        return peer.user_id != 0 ? peer.user_id : -(peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
    }
}
