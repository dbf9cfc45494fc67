/*
 * Drives CAndroidCenter's static music API as the game does, on the single-player path and on the
 * gapless looping path. It checks the 0 or -1 status codes along with durations, positions and
 * volumes. Before each test the media player is made to report a 4000 ms track, an activity is
 * started and CAndroidCenter.Init runs. Gapless mode is static, so it is switched off after every
 * test. The static m_musicPlayer and m_gaplessMusicPlayer fields are reached directly to fire
 * completion and error listeners.
 */
package com.tencent.dressup;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Music on both players, as the game drives it through CAndroidCenter. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * An asset path; the storage test copies it out to obtain a real file.
     */
    private static final String TRACK = "music/demo_track.wav";

    @Rule
    public UnityMessages unity = new UnityMessages();

    private DGMMainActivity activity;

    @Before
    public void start() {
        // the device's media decoder: every track lasts 4 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        activity = Robolectric.buildActivity(DGMMainActivity.class).setup().get();
        CAndroidCenter.Init();
    }

    @After
    public void back() {
        // Turning gapless mode off puts the next test back on the single-player path.
        CAndroidCenter.ActivateGaplessLoopingMusicPlayer(false);
    }

    @Test
    public void assetMusicPlaysSeeksLoopsAndTellsTheGameItEnded() {
        // 0 means success and -1 failure. IsPlaying and IsLooping likewise answer 0 for yes and -1
        // for no, as the check after pausing shows.
        assertEquals(0, CAndroidCenter.LoadMusic(TRACK));
        assertEquals(0, CAndroidCenter.IsLoadComplete());
        assertEquals(4000, CAndroidCenter.getDuration());
        assertEquals(0, CAndroidCenter.PlayMusic());
        assertEquals(0, CAndroidCenter.IsPlaying());
        assertEquals(0, CAndroidCenter.MusicSeek(1500));
        // The seek is idled through before reading, which should give 1500 ms into the 4000 ms
        // track.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, CAndroidCenter.getCurrentMuiscPosition());
        assertEquals(0, CAndroidCenter.SetMusicVolume(0.5f));
        // A zero delta means the volume must come back exactly as set.
        assertEquals(0.5f, CAndroidCenter.GetMusicVolume(), 0f);
        assertEquals(0, CAndroidCenter.SetLooping(true));
        assertEquals(0, CAndroidCenter.IsLooping());
        assertEquals(0, CAndroidCenter.onPause());
        assertEquals(-1, CAndroidCenter.IsPlaying());
        assertEquals(0, CAndroidCenter.onResume());
        // MuteMusic is an instance method, so a fresh CAndroidCenter is made just to call it.
        assertEquals(0, new CAndroidCenter().MuteMusic(true));

        // Firing completion by hand sends the loaded track's path to OnCompletMusicCallback.
        // Stopping afterwards still succeeds and leaves nothing playing.
        shadowOf(CAndroidCenter.m_musicPlayer.m_mediaPlayer).invokeCompletionListener();
        assertEquals(Collections.singletonList(TRACK), unity.sentTo("OnCompletMusicCallback"));
        assertEquals(0, CAndroidCenter.StopMusic());
        assertEquals(-1, CAndroidCenter.IsPlaying());
    }

    @Test
    public void gaplessPlayerPlaysTheNamedTrackAndChainsTheNextPass() {
        // Switched on before loading, so the load below goes to the gapless player.
        CAndroidCenter.ActivateGaplessLoopingMusicPlayer(true);
        assertEquals(0, CAndroidCenter.LoadMusic(TRACK));
        assertEquals(0, CAndroidCenter.PlayMusic());
        assertEquals(0, CAndroidCenter.IsPlaying());
        assertEquals(4000, CAndroidCenter.getDuration());

        // The gapless player holds a current and a next MediaPlayer. When the current one
        // completes, the held next player becomes current.
        MediaPlayer next = CAndroidCenter.m_gaplessMusicPlayer.m_NextPlayer;
        shadowOf(CAndroidCenter.m_gaplessMusicPlayer.m_CurrentPlayer).invokeCompletionListener();
        assertEquals(next, CAndroidCenter.m_gaplessMusicPlayer.m_CurrentPlayer);
        assertEquals(0, CAndroidCenter.StopMusic());

        // a new load lets the last track's players go
        MediaPlayer following = CAndroidCenter.m_gaplessMusicPlayer.m_NextPlayer;
        // Loading again releases both players left from the previous track, and the shadow reports
        // each as END.
        assertEquals(0, CAndroidCenter.LoadMusic(TRACK));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(next).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(following).getState());
    }

    @Test
    public void storageMusicLoadsFromAFile() throws IOException {
        // Copies the asset into the app's files directory and returns the new file's path, which
        // is then loaded as storage music.
        File track = new File(CAndroidCenter.CopyInnerAssetsToSDCard(TRACK, activity.getFilesDir() + "/", ""));
        assertEquals(0, CAndroidCenter.LoadStorageMusic(track.getPath()));
        assertEquals(0, CAndroidCenter.PlayMusic());
        // A path with no file fails to load and leaves nothing playable, so PlayMusic fails even
        // though a track played before.
        assertEquals(-1, CAndroidCenter.LoadStorageMusic(track.getPath() + ".missing"));
        assertEquals(-1, CAndroidCenter.PlayMusic());
    }

    @Test
    public void onlineMusicIsReadyAfterPreparingAndReportsErrors() {
        // Loopback port 1: the shadow player does not connect, so preparing succeeds once the
        // looper runs, and the error is injected by hand.
        String url = "http://127.0.0.1:1/song.mp3";
        assertEquals(0, CAndroidCenter.LoadOnlineMusic(url));
        // Online loading answers -1 until the prepare runs on the main looper, and 0 after.
        assertEquals(-1, CAndroidCenter.IsLoadComplete());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, CAndroidCenter.IsLoadComplete());

        shadowOf(CAndroidCenter.m_musicPlayer.m_mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        // The report text gives the prepared value, then what (MEDIA_ERROR_UNKNOWN is 1), then
        // extra (-1004) as passed.
        assertEquals(Collections.singletonList("prepared: 0 what: 1 extra: -1004"), unity.sentTo("OnLoadOnlineMusicErr"));
    }

    @Test
    public void controlsRefuseUntilATrackIsLoaded() {
        // After a failed load every control refuses with -1, except the position, which reads 0.
        assertEquals(-1, CAndroidCenter.LoadMusic("music/missing.wav"));
        assertEquals(-1, CAndroidCenter.IsLoadComplete());
        assertEquals(-1, CAndroidCenter.PlayMusic());
        assertEquals(-1, CAndroidCenter.MusicSeek(10));
        assertEquals(-1, CAndroidCenter.getDuration());
        assertEquals(0, CAndroidCenter.getCurrentMuiscPosition());
        assertEquals(-1, CAndroidCenter.SetMusicVolume(1f));
        assertEquals(-1, new CAndroidCenter().MuteMusic(true));

        // a stopped track, and one the game's stop has reset, is loaded again before it plays
        assertEquals(0, CAndroidCenter.LoadMusic(TRACK));
        // After a stop, PlayMusic fails until LoadMusic is called again.
        assertEquals(0, CAndroidCenter.StopMusic());
        assertEquals(-1, CAndroidCenter.PlayMusic());
        assertEquals(0, CAndroidCenter.LoadMusic(TRACK));
        // CoreGameStop also resets the player, so even the just-loaded track has no duration.
        CAndroidCenter.CoreGameStop();
        assertEquals(-1, CAndroidCenter.getDuration());
    }
}
