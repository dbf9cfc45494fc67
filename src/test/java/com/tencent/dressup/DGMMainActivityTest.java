package com.tencent.dressup;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DGMMainActivityTest {
    @Rule
    public UnityMessages unity = new UnityMessages();

    @Test
    public void startShowsTheUnityPlayerAndForwardsTheLaunchQuery() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("dressup://open?room=7&from=share"));
        DGMMainActivity activity = Robolectric.buildActivity(DGMMainActivity.class, launch).create().start().resume().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(Collections.singletonList("room=7&from=share"), unity.sentTo("TestHttpReq"));
    }
}
