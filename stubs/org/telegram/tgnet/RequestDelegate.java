/*
 * Every call that the shown ConnectionsManager makes passes exactly one non-null argument.
 */
package org.telegram.tgnet;

// Stand-in: the answer callback of ConnectionsManager.sendRequest, run on the network thread.
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
