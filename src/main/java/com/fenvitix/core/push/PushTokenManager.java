package com.fenvitix.core.push;

import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.foundation.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each new push token to its listeners. It keeps the last token, and a listener added later
 * is told it at once.
 */
public class PushTokenManager {
    private static final PushTokenManager instance = new PushTokenManager();

    private final List<INewToken> listeners = new ArrayList<INewToken>();
    private String token;

    public static PushTokenManager getInstance() {
        return instance;
    }

    public void addTokenListener(INewToken listener) {
        String last;
        synchronized (this) {
            listeners.add(listener);
            last = token;
        }
        if (EmptyUtils.isNonEmpty(last)) {
            listener.onNewToken(last);
        }
    }

    public void refreshToken(String newToken) {
        List<INewToken> current;
        synchronized (this) {
            token = newToken;
            current = new ArrayList<INewToken>(listeners);
        }
        for (INewToken listener : current) {
            listener.onNewToken(newToken);
        }
    }
}
