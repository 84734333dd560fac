/*
 * One instance, built from the seed file on first use, holds all state, and handle is synchronized
 * so requests arriving from the network queue run one at a time. Each stored message takes the
 * next id and becomes its dialog's top_message, which getDialogs sorts and pages by. A request
 * type not listed here is answered with METHOD_INVALID.
 */
package org.telegram.tgnet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TreeMap;

// Stand-in for the messaging servers, in process: keeps users, chats, dialogs, messages, documents with
// their bytes, themes, dialog filters and contacts in memory, seeded from stubs/server-seed.json, and
// does the work of each request ConnectionsManager hands it. Its own user is the signed-in one.
public class LocalServer {

    private static LocalServer instance;

    private int selfId;
    private int lastMessageId;
    private final HashMap<Integer, TLRPC.User> users = new HashMap<>();
    private final HashMap<Integer, TLRPC.Chat> chats = new HashMap<>();
    private final HashMap<Long, TLRPC.Document> documents = new HashMap<>();
    private final HashMap<Long, byte[]> documentBytes = new HashMap<>();
    private final LinkedHashMap<Long, TLRPC.Dialog> dialogs = new LinkedHashMap<>();
    private final ArrayList<TLRPC.Message> messages = new ArrayList<>();
    private final ArrayList<TLRPC.TL_theme> themes = new ArrayList<>();
    private final HashMap<Long, String> themeFormats = new HashMap<>();
    private final TreeMap<Integer, TLRPC.TL_dialogFilter> filters = new TreeMap<>();
    private final LinkedHashSet<Integer> contacts = new LinkedHashSet<>();
    private final HashSet<Integer> imported = new HashSet<>();

    public static synchronized LocalServer getInstance() {
        if (instance == null) {
            try {
                instance = new LocalServer(new JSONObject(new String(Files.readAllBytes(new File("stubs/server-seed.json").toPath()), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    private LocalServer(JSONObject seed) throws Exception {
        selfId = seed.getInt("self");
        JSONArray array = seed.getJSONArray("users");
        for (int a = 0; a < array.length(); a++) {
            JSONObject o = array.getJSONObject(a);
            TLRPC.User user = new TLRPC.TL_user();
            user.id = o.getInt("id");
            user.first_name = o.getString("first_name");
            user.last_name = o.optString("last_name", null);
            user.phone = o.optString("phone", null);
            users.put(user.id, user);
        }
        array = seed.getJSONArray("contacts");
        for (int a = 0; a < array.length(); a++) {
            contacts.add(array.getInt(a));
        }
        array = seed.getJSONArray("chats");
        for (int a = 0; a < array.length(); a++) {
            JSONObject o = array.getJSONObject(a);
            TLRPC.Chat chat = o.optBoolean("channel") ? new TLRPC.TL_channel() : new TLRPC.Chat();
            chat.id = o.getInt("id");
            chat.title = o.getString("title");
            chat.creator = o.optBoolean("creator");
            chat.admin_rights = o.optBoolean("admin") ? new TLRPC.TL_chatAdminRights() : null;
            chats.put(chat.id, chat);
        }
        array = seed.getJSONArray("documents");
        for (int a = 0; a < array.length(); a++) {
            JSONObject o = array.getJSONObject(a);
            TLRPC.Document document = new TLRPC.Document();
            document.id = o.getLong("id");
            document.file_name = o.getString("file_name");
            byte[] bytes = o.getString("text").getBytes(StandardCharsets.UTF_8);
            document.size = bytes.length;
            documents.put(document.id, document);
            documentBytes.put(document.id, bytes);
        }
        array = seed.getJSONArray("dialogs");
        for (int a = 0; a < array.length(); a++) {
            JSONObject o = array.getJSONObject(a);
            TLRPC.Dialog dialog = new TLRPC.TL_dialog();
            dialog.id = o.getLong("id");
            dialog.unread_count = o.optInt("unread");
            dialog.pinned = o.optBoolean("pinned");
            dialog.folder_id = o.optInt("folder");
            dialogs.put(dialog.id, dialog);
        }
        array = seed.getJSONArray("messages");
        for (int a = 0; a < array.length(); a++) {
            JSONObject o = array.getJSONObject(a);
            storeMessage(o.getLong("dialog"), o.getInt("from"), o.getInt("date"), o.getString("text"), documents.get(o.optLong("document")));
        }
        array = seed.getJSONArray("themes");
        for (int a = 0; a < array.length(); a++) {
            JSONObject o = array.getJSONObject(a);
            TLRPC.TL_theme theme = new TLRPC.TL_theme();
            theme.id = o.getLong("id");
            theme.slug = o.getString("slug");
            if (o.has("wallpaper")) {
                theme.settings = new TLRPC.ThemeSettings();
                theme.settings.base_theme = "day".equals(o.optString("base_theme")) ? new TLRPC.TL_baseThemeDay() : new TLRPC.TL_baseThemeClassic();
                theme.settings.wallpaper = new TLRPC.TL_wallPaper();
                theme.settings.wallpaper.document = documents.get(o.getLong("wallpaper"));
            } else {
                theme.document = documents.get(o.getLong("document"));
            }
            themes.add(theme);
            themeFormats.put(theme.id, o.getString("format"));
        }
        array = seed.getJSONArray("filters");
        for (int a = 0; a < array.length(); a++) {
            JSONObject o = array.getJSONObject(a);
            TLRPC.TL_dialogFilter filter = new TLRPC.TL_dialogFilter();
            filter.id = o.getInt("id");
            filter.title = o.getString("title");
            filter.emoticon = o.optString("emoticon", null);
            filter.broadcasts = o.optBoolean("broadcasts");
            filter.exclude_archived = o.optBoolean("exclude_archived");
            addPeers(filter.include_peers, o.optJSONArray("include"));
            addPeers(filter.exclude_peers, o.optJSONArray("exclude"));
            addPeers(filter.pinned_peers, o.optJSONArray("pinned"));
            filters.put(filter.id, filter);
        }
    }

    private void addPeers(ArrayList<TLRPC.InputPeer> peers, JSONArray ids) throws Exception {
        for (int a = 0; ids != null && a < ids.length(); a++) {
            int id = ids.getInt(a);
            TLRPC.InputPeer peer = id > 0 ? new TLRPC.TL_inputPeerUser() : chats.get(-id) instanceof TLRPC.TL_channel ? new TLRPC.TL_inputPeerChannel() : new TLRPC.TL_inputPeerChat();
            peer.user_id = Math.max(id, 0);
            if (peer instanceof TLRPC.TL_inputPeerChannel) {
                peer.channel_id = -id;
            } else if (id < 0) {
                peer.chat_id = -id;
            }
            peers.add(peer);
        }
    }

    private TLRPC.Message storeMessage(long dialogId, int fromId, int date, String text, TLRPC.Document document) {
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = ++lastMessageId;
        message.dialog_id = dialogId;
        message.from_id = fromId;
        message.date = date;
        message.message = text;
        if (document != null) {
            message.media = new TLRPC.TL_messageMediaDocument();
            message.media.document = document;
        }
        messages.add(message);
        TLRPC.Dialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            dialogs.put(dialogId, dialog = new TLRPC.TL_dialog());
            dialog.id = dialogId;
        }
        dialog.top_message = message.id;
        dialog.last_message_date = date;
        return message;
    }

    // The dialog of a peer the server knows, or 0.
    private long getDialogId(TLRPC.InputPeer peer) {
        if (peer == null) {
            return 0;
        }
        if (peer.user_id != 0) {
            return users.containsKey(peer.user_id) ? peer.user_id : 0;
        }
        int chatId = peer.chat_id != 0 ? peer.chat_id : peer.channel_id;
        return chats.containsKey(chatId) ? -chatId : 0;
    }

    private static TLRPC.TL_error error(String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.text = text;
        return error;
    }

    // Puts the users and chats of the dialogs into lists.
    private void addPeers(ArrayList<TLRPC.User> userList, ArrayList<TLRPC.Chat> chatList, ArrayList<Long> dialogIds) {
        for (long id : new LinkedHashSet<>(dialogIds)) {
            if (id > 0 && users.containsKey((int) id)) {
                userList.add(users.get((int) id));
            } else if (id < 0) {
                chatList.add(chats.get((int) -id));
            }
        }
    }

    public synchronized TLObject handle(TLObject request) {
        if (request instanceof TLRPC.TL_auth_signIn) {
            // The request's fields are not read, so every sign-in succeeds as the seeded self
            // user, whereas the real auth.signIn checks a phone and a code.
            TLRPC.TL_auth_authorization res = new TLRPC.TL_auth_authorization();
            res.user = users.get(selfId);
            return res;
        } else if (request instanceof TLRPC.TL_messages_getDialogs) {
            TLRPC.TL_messages_getDialogs req = (TLRPC.TL_messages_getDialogs) request;
            ArrayList<TLRPC.Dialog> list = new ArrayList<>();
            for (TLRPC.Dialog dialog : dialogs.values()) {
                if (dialog.folder_id == req.folder_id && dialog.top_message != 0) {
                    list.add(dialog);
                }
            }
            list.sort((a, b) -> Integer.compare(b.top_message, a.top_message));
            // Paging reads only offset_id, limit and folder_id, whereas the real
            // messages.getDialogs also pages by offset_date and offset_peer.
            list.removeIf(dialog -> req.offset_id != 0 && dialog.top_message >= req.offset_id);
            boolean more = list.size() > req.limit;
            TLRPC.messages_Dialogs res = more ? new TLRPC.TL_messages_dialogsSlice() : new TLRPC.messages_Dialogs();
            ArrayList<Long> ids = new ArrayList<>();
            for (TLRPC.Dialog dialog : list.subList(0, Math.min(req.limit, list.size()))) {
                res.dialogs.add(dialog);
                ids.add(dialog.id);
                for (TLRPC.Message message : messages) {
                    if (message.id == dialog.top_message) {
                        res.messages.add(message);
                        ids.add((long) message.from_id);
                    }
                }
            }
            addPeers(res.users, res.chats, ids);
            return res;
        } else if (request instanceof TLRPC.TL_messages_search) {
            TLRPC.TL_messages_search req = (TLRPC.TL_messages_search) request;
            long did = getDialogId(req.peer);
            if (did == 0) {
                return error("PEER_ID_INVALID");
            }
            String q = req.q == null ? "" : req.q.toLowerCase(Locale.ROOT);
            TLRPC.messages_Messages res = new TLRPC.messages_Messages();
            // Only peer, q, filter, offset_id and limit are read, whereas the real messages.search
            // also narrows by dates, sender and add_offset; any filter other than the document one
            // lets every message through.
            for (int a = messages.size() - 1; a >= 0 && res.messages.size() < req.limit; a--) {
                TLRPC.Message message = messages.get(a);
                String name = message.media != null ? message.media.document.file_name : "";
                if (message.dialog_id == did && (req.offset_id == 0 || message.id < req.offset_id)
                        && (!(req.filter instanceof TLRPC.TL_inputMessagesFilterDocument) || message.media != null)
                        && (message.message.toLowerCase(Locale.ROOT).contains(q) || name.toLowerCase(Locale.ROOT).contains(q))) {
                    res.messages.add(message);
                }
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_sendMessage) {
            TLRPC.TL_messages_sendMessage req = (TLRPC.TL_messages_sendMessage) request;
            long did = getDialogId(req.peer);
            if (did == 0) {
                return error("PEER_ID_INVALID");
            } else if (req.message == null || req.message.trim().isEmpty()) {
                return error("MESSAGE_EMPTY");
            }
            // Only the peer and the text are read; entities, reply and random_id are ignored, and
            // the answer is a bare updateShortSentMessage.
            TLRPC.Message message = storeMessage(did, selfId, (int) (System.currentTimeMillis() / 1000), req.message, null);
            TLRPC.TL_updateShortSentMessage res = new TLRPC.TL_updateShortSentMessage();
            res.id = message.id;
            res.date = message.date;
            return res;
        } else if (request instanceof TLRPC.TL_account_getTheme) {
            TLRPC.TL_account_getTheme req = (TLRPC.TL_account_getTheme) request;
            for (TLRPC.TL_theme theme : themes) {
                if (req.theme instanceof TLRPC.TL_inputThemeSlug && theme.slug.equals(((TLRPC.TL_inputThemeSlug) req.theme).slug)) {
                    return themeFormats.get(theme.id).equals(req.format) ? theme : error("THEME_FORMAT_INVALID");
                }
            }
            return error("THEME_INVALID");
        } else if (request instanceof TLRPC.TL_upload_getFile) {
            TLRPC.TL_upload_getFile req = (TLRPC.TL_upload_getFile) request;
            byte[] bytes = documentBytes.get(req.location.id);
            if (bytes == null) {
                return error("LOCATION_INVALID");
            }
            TLRPC.TL_upload_file res = new TLRPC.TL_upload_file();
            // The offset is never read, so every call returns bytes from the start of the file, up
            // to limit, whereas the real upload.getFile returns the part that begins at offset.
            res.bytes = Arrays.copyOf(bytes, req.limit > 0 ? Math.min(bytes.length, req.limit) : bytes.length);
            return res;
        } else if (request instanceof TLRPC.TL_messages_getDialogFilters) {
            TLRPC.Vector res = new TLRPC.Vector();
            res.objects.addAll(filters.values());
            return res;
        } else if (request instanceof TLRPC.TL_messages_updateDialogFilter) {
            TLRPC.TL_messages_updateDialogFilter req = (TLRPC.TL_messages_updateDialogFilter) request;
            if (req.id < 2) {
                return error("FILTER_ID_INVALID");
            }
            if (req.filter == null) {
                filters.remove(req.id);
            } else {
                req.filter.id = req.id;
                filters.put(req.id, req.filter);
            }
            return new TLRPC.TL_boolTrue();
        } else if (request instanceof TLRPC.TL_contacts_importContacts) {
            // Only users is filled; the imported list that the real contacts.importedContacts
            // carries stays empty.
            TLRPC.TL_contacts_importedContacts res = new TLRPC.TL_contacts_importedContacts();
            for (TLRPC.TL_inputPhoneContact contact : ((TLRPC.TL_contacts_importContacts) request).contacts) {
                String phone = contact.phone == null ? "" : contact.phone.replaceAll("[^0-9]", "");
                for (TLRPC.User user : users.values()) {
                    if (user.id != selfId && phone.length() != 0 && phone.equals(user.phone)) {
                        res.users.add(user);
                        if (contacts.add(user.id)) {
                            imported.add(user.id);
                        }
                    }
                }
            }
            return res;
        } else if (request instanceof TLRPC.TL_contacts_getContacts) {
            TLRPC.TL_contacts_contacts res = new TLRPC.TL_contacts_contacts();
            for (int id : contacts) {
                TLRPC.TL_contact contact = new TLRPC.TL_contact();
                contact.user_id = id;
                res.contacts.add(contact);
                res.users.add(users.get(id));
            }
            return res;
        } else if (request instanceof TLRPC.TL_contacts_resetSaved) {
            contacts.removeAll(imported);
            imported.clear();
            return new TLRPC.TL_boolTrue();
        }
        return error("METHOD_INVALID");
    }
}
