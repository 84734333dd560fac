/*
 * Declares one nested static class per protocol object, all extending TLObject, mostly as a base
 * type with TL_ subclasses that add no fields of their own. A TL_ subclass differs from its base
 * only by runtime type, so code holding a base reference must use instanceof to tell variants
 * apart. List fields start as empty ArrayLists, so a new object can be iterated or appended to
 * without a null check. Object-typed fields start null until assigned. There are no constructors
 * or methods; every value is written and read through public fields.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

// The data objects, requests and answers of the messaging protocol, as plain fields (no serialization).
public class TLRPC {

    public static class TL_error extends TLObject {
        public String text;
    }

    public static class TL_boolTrue extends TLObject {
    }

    /**
     * The list is declared of Object, so every element must be cast by the reader, and nothing
     * here limits what kinds of objects it may hold.
     */
    public static class Vector extends TLObject {
        public ArrayList<Object> objects = new ArrayList<>();
    }

    /**
     * id is an int here, while Dialog.id and Message.dialog_id are long, so comparing them widens
     * the int to long.
     */
    public static class User extends TLObject {
        public int id;
        public String first_name;
        public String last_name;
        public String phone;
    }

    public static class TL_user extends User {
    }

    public static class TL_chatAdminRights extends TLObject {
    }

    public static class Chat extends TLObject {
        public int id;
        public String title;
        public boolean creator;
        /**
         * Stays null unless assigned; TL_chatAdminRights has no fields, so only its presence can
         * be tested.
         */
        public TL_chatAdminRights admin_rights;
    }

    public static class TL_channel extends Chat {
    }

    /**
     * All three ids sit on the base, and the subclasses add none, so a reader must choose which id
     * to read from the runtime type; ids never assigned stay 0.
     */
    public static class InputPeer extends TLObject {
        public int user_id;
        public int chat_id;
        public int channel_id;
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeer {
    }

    public static class TL_inputPeerChannel extends InputPeer {
    }

    public static class Dialog extends TLObject {
        public long id;
        public int top_message;
        public int last_message_date;
        public int unread_count;
        public int folder_id;
        public boolean pinned;
    }

    public static class TL_dialog extends Dialog {
    }

    /**
     * size is an int, so it cannot hold a value above Integer.MAX_VALUE.
     */
    public static class Document extends TLObject {
        public long id;
        public int dc_id;
        public int size;
        public String file_name;
    }

    public static class MessageMedia extends TLObject {
        public Document document;
    }

    public static class TL_messageMediaDocument extends MessageMedia {
    }

    /**
     * media stays null unless assigned, so readers must check it before reaching media.document.
     */
    public static class Message extends TLObject {
        public int id;
        public int from_id;
        public long dialog_id;
        public int date;
        public String message;
        public MessageMedia media;
    }

    public static class TL_message extends Message {
    }

    public static class WebPage extends TLObject {
    }

    public static class MessageEntity extends TLObject {
    }

    public static class ReplyMarkup extends TLObject {
    }

    /**
     * The five subclasses carry no data, so the chosen base theme is known only from the object's
     * class.
     */
    public static class BaseTheme extends TLObject {
    }

    public static class TL_baseThemeClassic extends BaseTheme {
    }

    public static class TL_baseThemeDay extends BaseTheme {
    }

    public static class TL_baseThemeNight extends BaseTheme {
    }

    public static class TL_baseThemeTinted extends BaseTheme {
    }

    public static class TL_baseThemeArctic extends BaseTheme {
    }

    public static class WallPaper extends TLObject {
        public Document document;
    }

    public static class TL_wallPaper extends WallPaper {
    }

    /**
     * Both fields start null, and either can be left unset independently.
     */
    public static class ThemeSettings extends TLObject {
        public BaseTheme base_theme;
        public WallPaper wallpaper;
    }

    public static class Theme extends TLObject {
        public long id;
        public String slug;
        public Document document;
        public ThemeSettings settings;
    }

    public static class TL_theme extends Theme {
    }

    public static class InputTheme extends TLObject {
    }

    public static class TL_inputThemeSlug extends InputTheme {
        public String slug;
    }

    /**
     * theme is typed as InputTheme; of the subclasses shown, only TL_inputThemeSlug carries data,
     * a slug.
     */
    public static class TL_account_getTheme extends TLObject {
        public String format;
        public InputTheme theme;
    }

    public static class TL_inputDocumentFileLocation extends TLObject {
        public long id;
    }

    /**
     * Has a location and a limit but no offset field; limit is 0 unless set.
     */
    public static class TL_upload_getFile extends TLObject {
        public TL_inputDocumentFileLocation location;
        public int limit;
    }

    /**
     * bytes stays null until filled.
     */
    public static class TL_upload_file extends TLObject {
        public byte[] bytes;
    }

    public static class MessagesFilter extends TLObject {
    }

    public static class TL_inputMessagesFilterDocument extends MessagesFilter {
    }

    /**
     * offset_id and limit default to 0 when not set, and filter stays null unless assigned.
     */
    public static class TL_messages_search extends TLObject {
        public InputPeer peer;
        public String q;
        public MessagesFilter filter;
        public int offset_id;
        public int limit;
    }

    public static class messages_Messages extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
    }

    public static class TL_messages_getDialogs extends TLObject {
        public int folder_id;
        public int offset_id;
        public int limit;
    }

    /**
     * Keeps dialogs, messages, chats and users in four separate lists with no object references
     * between them, so a reader must join them through the int and long id fields.
     */
    public static class messages_Dialogs extends TLObject {
        public ArrayList<Dialog> dialogs = new ArrayList<>();
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /**
     * Adds no fields, so it carries exactly the same data as messages_Dialogs.
     */
    public static class TL_messages_dialogsSlice extends messages_Dialogs {
    }

    public static class TL_messages_sendMessage extends TLObject {
        public InputPeer peer;
        public String message;
    }

    public static class TL_updateShortSentMessage extends TLObject {
        public int id;
        public int date;
    }

    /**
     * Every boolean flag starts false and the three peer lists start empty, so a new filter
     * includes and excludes nothing until fields are set.
     */
    public static class TL_dialogFilter extends TLObject {
        public int id;
        public String title;
        public String emoticon;
        public boolean contacts;
        public boolean non_contacts;
        public boolean groups;
        public boolean broadcasts;
        public boolean bots;
        public boolean exclude_muted;
        public boolean exclude_read;
        public boolean exclude_archived;
        public ArrayList<InputPeer> pinned_peers = new ArrayList<>();
        public ArrayList<InputPeer> include_peers = new ArrayList<>();
        public ArrayList<InputPeer> exclude_peers = new ArrayList<>();
    }

    public static class TL_messages_getDialogFilters extends TLObject {
    }

    /**
     * id is kept apart from filter.id; both must be set, and nothing here keeps them equal.
     */
    public static class TL_messages_updateDialogFilter extends TLObject {
        public int id;
        public TL_dialogFilter filter;
    }

    public static class TL_inputPhoneContact extends TLObject {
        public String phone;
    }

    /**
     * Each entry carries only a phone string.
     */
    public static class TL_contacts_importContacts extends TLObject {
        public ArrayList<TL_inputPhoneContact> contacts = new ArrayList<>();
    }

    public static class TL_contacts_importedContacts extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_contacts_getContacts extends TLObject {
    }

    public static class TL_contact extends TLObject {
        public int user_id;
    }

    /**
     * TL_contact holds only a user_id, so a contact's name and phone come from the matching entry
     * in users.
     */
    public static class TL_contacts_contacts extends TLObject {
        public ArrayList<TL_contact> contacts = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_contacts_resetSaved extends TLObject {
    }

    public static class TL_auth_signIn extends TLObject {
    }

    /**
     * user stays null until assigned.
     */
    public static class TL_auth_authorization extends TLObject {
        public User user;
    }
}
