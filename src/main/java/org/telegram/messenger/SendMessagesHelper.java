/*
 * Sends messages for one account, with one instance per account index. sendMessage fills in the
 * peer and text of a send request, passes it to ConnectionsManager, and on a short sent-message
 * answer builds the sent message locally. Then, on the UI thread, it makes that message the
 * dialog's last one, re-sorts the dialogs and posts dialogsNeedReload so the list redraws.
 */
package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMessagesHelper {

    private final int currentAccount;
    private static volatile SendMessagesHelper[] Instance = new SendMessagesHelper[UserConfig.MAX_ACCOUNT_COUNT];

    public static class SendingMediaInfo {
    }

    /**
     * Double-checked locking, as in the other per-account classes: one instance per account index.
     */
    public static SendMessagesHelper getInstance(int num) {
        SendMessagesHelper localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (SendMessagesHelper.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new SendMessagesHelper(num);
                }
            }
        }
        return localInstance;
    }

    public SendMessagesHelper(int instance) {
        currentAccount = instance;
    }

    /**
     * Sends the text to the dialog peer; when the server has it, the dialog's last message is the new one.
     */
    public void sendMessage(String message, long peer, MessageObject reply_to_msg, MessageObject replyToTopMsg, TLRPC.WebPage webPage, boolean searchLinks,
                            ArrayList<TLRPC.MessageEntity> entities, TLRPC.ReplyMarkup replyMarkup, HashMap<String, String> params, boolean notify, int scheduleDate) {
        MessagesController messagesController = MessagesController.getInstance(currentAccount);
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = messagesController.getInputPeer((int) peer);
        req.message = message;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // Any other answer ends here, including a failure where response is null, and the
            // dialog list is left as it was.
            if (!(response instanceof TLRPC.TL_updateShortSentMessage)) {
                return;
            }
            TLRPC.TL_updateShortSentMessage res = (TLRPC.TL_updateShortSentMessage) response;
            // The local copy carries the server's id and date, the account's own user id as
            // sender, and the text as it was sent.
            TLRPC.TL_message sent = new TLRPC.TL_message();
            sent.id = res.id;
            sent.date = res.date;
            sent.dialog_id = peer;
            sent.from_id = UserConfig.getInstance(currentAccount).clientUserId;
            sent.message = message;
            // The dialog state is changed on the UI thread, where the screens read it.
            AndroidUtilities.runOnUIThread(() -> {
                TLRPC.Dialog dialog = messagesController.dialogs_dict.get(peer);
                // A peer with no entry in dialogs_dict gets no update and no notification.
                if (dialog != null) {
                    dialog.top_message = sent.id;
                    dialog.last_message_date = sent.date;
                    messagesController.dialogMessage.put(peer, sent);
                    // Re-sorted because this dialog's last message and date just changed.
                    messagesController.sortDialogs(null);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
                }
            });
        });
    }
}
