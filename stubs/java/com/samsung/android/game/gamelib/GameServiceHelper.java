/*
 * Stand-in for Samsung's GameLib (a device's game service, not rebuilt). Its service is there on
 * Samsung devices (Build.MANUFACTURER); systemEvent plays the service's system messages to the
 * listener while the service is bound, and the game's requests are kept for a run to read.
 */
package com.samsung.android.game.gamelib;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class GameServiceHelper {
    public interface Listener {
        void resultCallBack(int type, int result);

        void systemCallBack(int msg);
    }

    /** What the game asked the service for, oldest first. */
    public static final List<String> requests = new ArrayList<String>();
    private static Listener listener;
    private boolean bound;

    public void bind(Context context) {
        bound = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean init() {
        return bound;
    }

    public boolean registerListener(Listener newListener) {
        listener = bound ? newListener : null;
        return bound;
    }

    private int request(String kind, String param) {
        if (!bound) {
            return -1;
        }
        requests.add(kind + " " + param);
        return 0;
    }

    public int applyHardwareResource(String param) {
        return request("applyHardwareResource", param);
    }

    public int updateGameInfo(String param) {
        return request("updateGameInfo", param);
    }

    public int applyThreadGuarantee(String param) {
        return request("applyThreadGuarantee", param);
    }

    public void unbind() {
        bound = false;
        listener = null;
    }

    /** The service sends a system message (a temperature level). */
    public static void systemEvent(int msg) {
        if (listener != null) {
            listener.systemCallBack(msg);
        }
    }
}
