/*
 * Negates the dialog id to get the chat id, so -42 looks up chat 42 in the account's
 * MessagesController cache.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ChatObject {

    /**
     * Chats have negative dialog ids; a user's dialog gives null.
     */
    public static TLRPC.Chat getChatByDialog(long did, int currentAccount) {
        if (did >= 0) {
            return null;
        }
        return MessagesController.getInstance(currentAccount).getChat((int) -did);
    }
}
