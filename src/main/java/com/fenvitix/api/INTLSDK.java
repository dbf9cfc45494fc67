/*
 * Holds the game's activity, a separately settable current activity and the application for the
 * rest of the SDK. initialize must run before anything is forwarded: it sets both activities,
 * parses the config asset into per-project maps handed to INTLConfig, and registers one lifecycle
 * listener per application. The game forwards activity results, which go to every handler in the
 * three observers' queues, and the listener forwards the game activity's destroy the same way; new
 * intents and permission results are only logged.
 */
package com.fenvitix.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.INTLLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's entry. initialize keeps the game's activity and loads assets/INTLConfig.ini into
 * INTLConfig; the activity's results and its destroy are handed on to the plug-ins' handlers in
 * the LifeCycleObservers.
 */
public class INTLSDK {
    private static final String CONFIG_FILE = "INTLConfig.ini";

    /**
     * The activity from the last initialize; only its destroy is forwarded to the handlers.
     */
    private static Activity sActivity;
    /**
     * Starts equal to sActivity, but setActivityCur can repoint it; INTLCustomer starts its
     * screens from it and reads its assets.
     */
    private static Activity sActivityCur;
    /**
     * The application the listener is registered with, compared on each initialize so the listener
     * is not registered twice.
     */
    private static Application sApplication;

    /** Hands the destroy of the game's activity on to the plug-ins' handlers. */
    private static final Application.ActivityLifecycleCallbacks LIFECYCLE = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity a, Bundle state) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle state) {}

        public void onActivityDestroyed(Activity a) {
            // Any other activity of the app, such as the help centre's own screen, is ignored
            // here.
            if (a == sActivity) {
                for (IActivityEventHandler handler : handlers()) {
                    handler.onDestroy();
                }
            }
        }
    };

    public static void initialize(Activity activity) {
        INTLLog.i("INTLSDK initialize with " + activity);
        sActivity = activity;
        sActivityCur = activity;
        loadConfig(activity);
        // Re-initialising with a new activity of the same application keeps the single
        // registration; a different application gets its own.
        if (sApplication != activity.getApplication()) {
            sApplication = activity.getApplication();
            sApplication.registerActivityLifecycleCallbacks(LIFECYCLE);
        }
    }

    /**
     * Lines "KEY = VALUE" of the project named by the last "[PROJECT]" line (INTL before any);
     * "#" and ";" start comments.
     */
    private static void loadConfig(Activity activity) {
        HashMap<String, HashMap<String, String>> projects = new HashMap<String, HashMap<String, String>>();
        String project = INTLConfig.PROJECT_INTL;
        // A missing or unreadable asset is logged, and only the lines parsed up to that point are
        // kept; if no line was read, nothing reaches INTLConfig.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                // Example: "[ GAME ]" sends the following lines to project "GAME"; keys that come
                // before the first header go to INTL.
                if (line.startsWith("[") && line.endsWith("]")) {
                    project = line.substring(1, line.length() - 1).trim();
                } else if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith(";") && line.contains("=")) {
                    if (!projects.containsKey(project)) {
                        projects.put(project, new HashMap<String, String>());
                    }
                    // Splits at the first '=', so "URL = a=b" gives key "URL" and value "a=b"; a
                    // key repeated within one project keeps its last value.
                    int equals = line.indexOf('=');
                    projects.get(project).put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            INTLLog.e("no " + CONFIG_FILE + " : " + e.getMessage());
        }
        // Each project is handed over once, after the whole file is read, in HashMap order rather
        // than file order.
        for (String name : projects.keySet()) {
            INTLConfig.setConfig(projects.get(name), name);
        }
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivityCur;
    }

    public static void setActivityCur(Activity activity) {
        sActivityCur = activity;
    }

    /** The handlers now registered; a handler may remove itself while it runs. */
    private static List<IActivityEventHandler> handlers() {
        // Collected into a new list first, so a handler that removes itself from its SparseArray
        // during the loop does not shift the indices and cause the next handler to be skipped; the
        // order is Facebook, then Line, then Twitter, each by ascending key.
        List<IActivityEventHandler> handlers = new ArrayList<IActivityEventHandler>();
        for (SparseArray<IActivityEventHandler> queue : new SparseArray[] {FacebookLifeCycleObserver.mActivityMessageQueue,
                LineLifeCycleObserver.mActivityMessageQueue, TwitterLifeCycleObserver.mActivityMessageQueue}) {
            for (int i = 0; i < queue.size(); i++) {
                handlers.add(queue.valueAt(i));
            }
        }
        return handlers;
    }

    /**
     * The game's activity must call this from its own onActivityResult; every handler receives
     * every result, whatever its request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
        for (IActivityEventHandler handler : handlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only logged; no handler receives new intents or permission results.
     */
    public static void onNewIntent(Intent intent) {
        INTLLog.i("onNewIntent " + intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        INTLLog.i("onRequestPermissionsResult requestCode : " + requestCode);
    }
}
