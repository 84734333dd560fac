/*
 * Builds a user's display name from the name fields, falling back to the phone number.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    /**
     * First and last name; the phone number when the user has no name.
     */
    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        // A missing part counts as empty and trim drops the joining space, so first name "Ann"
        // with no last name gives "Ann".
        String name = ((user.first_name != null ? user.first_name : "") + " " + (user.last_name != null ? user.last_name : "")).trim();
        // No name with phone "123" gives "+123"; no name and no phone gives the empty string.
        return name.length() != 0 || user.phone == null || user.phone.length() == 0 ? name : "+" + user.phone;
    }
}
