package com.tencent.dressup;

import android.Manifest;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the game as Android does for the installed app: its install-time permissions granted
 * and its start-up content providers (Firebase's) created before the activity.
 */
public class GameHost {
    public static ActivityController<DGMMainActivity> launch(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tencent.dressup.firebaseinitprovider");
        return Robolectric.buildActivity(DGMMainActivity.class, intent).setup();
    }

    public static DGMMainActivity launch() {
        return launch(null).get();
    }
}
