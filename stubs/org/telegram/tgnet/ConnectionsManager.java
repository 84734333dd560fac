/*
 * Each request gets a fresh token and is copied, then handled on one shared queue; its copied
 * answer goes to the delegate unless the token was cancelled first.
 */
package org.telegram.tgnet;

import org.telegram.messenger.DispatchQueue;
import org.telegram.messenger.UserConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;

// Stand-in for the network layer: hands each request to the in-process LocalServer and answers on a
// background thread through the delegate. Cancelled requests get no answer.
public class ConnectionsManager {

    public final static int RequestFlagFailOnServerErrors = 2;

    private static final DispatchQueue networkQueue = new DispatchQueue("networkQueue");
    private static volatile ConnectionsManager[] Instance = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];
    private static int lastRequestToken;

    private final HashSet<Integer> cancelled = new HashSet<>();

    public static ConnectionsManager getInstance(int num) {
        ConnectionsManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ConnectionsManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ConnectionsManager();
                }
            }
        }
        return localInstance;
    }

    public int sendRequest(TLObject object, RequestDelegate onComplete) {
        return sendRequest(object, onComplete, 0);
    }

    /**
     * flags is ignored, so RequestFlagFailOnServerErrors changes nothing here, whereas the real
     * class hands flags on to its native layer.
     */
    public int sendRequest(TLObject object, RequestDelegate onComplete, int flags) {
        final int token;
        synchronized (ConnectionsManager.class) {
            token = ++lastRequestToken;
        }
        TLObject request = (TLObject) copy(object);
        networkQueue.postRunnable(() -> {
            TLObject response = (TLObject) copy(LocalServer.getInstance().handle(request));
            synchronized (cancelled) {
                if (cancelled.remove(token)) {
                    return;
                }
            }
            if (onComplete != null) {
                if (response instanceof TLRPC.TL_error) {
                    onComplete.run(null, (TLRPC.TL_error) response);
                } else {
                    onComplete.run(response, null);
                }
            }
        });
        return token;
    }

    /**
     * notifyServer is ignored and cancelling only drops the answer locally, whereas the real class
     * hands notifyServer on to its native layer.
     */
    public void cancelRequest(int token, boolean notifyServer) {
        synchronized (cancelled) {
            cancelled.add(token);
        }
    }

    // Nothing cancels the requests of a closed screen here, so the binding is not kept.
    public void bindRequestToGuid(int requestToken, int guid) {
    }

    // Copies what crosses the wire, as serialization would, so the client and the server share no object.
    private static Object copy(Object object) {
        if (object instanceof ArrayList) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (ArrayList<?>) object) {
                list.add(copy(item));
            }
            return list;
        } else if (object instanceof byte[]) {
            return ((byte[]) object).clone();
        } else if (!(object instanceof TLObject)) {
            return object;
        }
        try {
            Object result = object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != TLObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(result, copy(field.get(object)));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
