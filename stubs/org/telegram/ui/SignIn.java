/*
 * Caches and then saves the answered user on the UI thread before onDone runs.
 */
package org.telegram.ui;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

// Sign-in stand-in: no phone or code; the server stand-in answers with its own user, who becomes the
// account's current user. onDone runs on the UI thread.
public class SignIn {

    public static void signIn(int account, Runnable onDone) {
        ConnectionsManager.getInstance(account).sendRequest(new TLRPC.TL_auth_signIn(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            TLRPC.User user = ((TLRPC.TL_auth_authorization) response).user;
            MessagesController.getInstance(account).putUser(user);
            UserConfig.getInstance(account).setCurrentUser(user);
            UserConfig.getInstance(account).saveConfig(false);
            onDone.run();
        }));
    }
}
