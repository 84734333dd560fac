/*
 * Wraps a TLRPC.Message. The constructor fills caption before messageText, and the two are split
 * by whether the message has media.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/**
 * A message as shown: its text, or for a message with media its caption, and the document's name.
 */
public class MessageObject {

    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    public CharSequence caption;
    public boolean forceUpdate;
    public boolean layoutCreated;

    public MessageObject(int accountNum, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists) {
        messageOwner = message;
        generateCaption();
        applyNewText();
        layoutCreated = generateLayout;
    }

    public void generateCaption() {
        // Only fills an empty caption, so a caption set earlier is kept. For example, "hi" sent
        // with a photo becomes the caption.
        if (caption == null && messageOwner.media != null && messageOwner.message != null && messageOwner.message.length() != 0) {
            caption = messageOwner.message;
        }
    }

    public void applyNewText() {
        // With media, the text lives in the caption and messageText is empty. Without media,
        // messageText is the raw message and caption stays null.
        messageText = messageOwner.media != null ? "" : messageOwner.message;
    }

    public void resetLayout() {
        layoutCreated = false;
    }

    public String getDocumentName() {
        TLRPC.Document document = messageOwner.media != null ? messageOwner.media.document : null;
        return document != null && document.file_name != null ? document.file_name : "";
    }
}
