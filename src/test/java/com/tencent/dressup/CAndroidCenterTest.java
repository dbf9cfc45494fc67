/*
 * Exercises CAndroidCenter's static entry points against a built DGMMainActivity: sound loading
 * and playback, the touch queue fed while the core game runs, and the log channel. It also covers
 * the audio file search, whose results reach the game through UnityMessages, and asset export to
 * external storage. CAndroidCenter and its sound player keep static state, so start drains the log
 * gathered so far and stop stops the core and clears the player's maps. GetErrorStr empties the
 * log on each read, so tests that wait accumulate its text across polls.
 */
package com.tencent.dressup;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sound effects, the touch pipeline, the log channel, audio search and asset export. */
@RunWith(RobolectricTestRunner.class)
public class CAndroidCenterTest {
    /**
     * An asset path inside the APK; the export test expects its copy to be 8044 bytes.
     */
    private static final String SOUND = "music/demo_track.wav";

    @Rule
    public UnityMessages unity = new UnityMessages();

    private DGMMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(DGMMainActivity.class).setup().get();
        CAndroidCenter.Init();
        CAndroidCenter.EnableLogWrapper(true);
        // Reading the log empties it, so each test sees only what it logs itself.
        CAndroidCenter.GetErrorStr();
    }

    @After
    public void stop() {
        CAndroidCenter.CoreGameStop();
        CAndroidCenter.EnableLogWrapper(false);
        // The player and its maps are static, so they are cleared here or loaded ids would make
        // the next test's first load return -2.
        CAndroidCenter.m_soundPlayer.CoreGameStop();
        CAndroidCenter.m_soundPlayer.m_soundMap.clear();
        CAndroidCenter.m_soundPlayer.m_keyMap.clear();
    }

    @Test
    public void soundEffectsLoadPlayAndStop() {
        // Loading returns 0 the first time, -2 for an id already loaded, and -1 for an asset that
        // is missing.
        assertEquals(0, CAndroidCenter.LoadTouchSound(3, SOUND, ""));
        assertEquals(-2, CAndroidCenter.LoadTouchSound(3, SOUND, ""));
        assertEquals(-1, CAndroidCenter.LoadTouchSound(4, "music/missing.wav", ""));
        CAndroidCenter.SetTouchSoundVolume(0.5f);
        CAndroidCenter.PlaySound(3, 0);
        CAndroidCenter.PlaySoundTouch(3, 9);
        CAndroidCenter.StopSound(9);
        CAndroidCenter.StopTouchSound();
        CAndroidCenter.StopAll();
        CAndroidCenter.SetUseSound(0);
        // With sound turned off, the touch call still logs its play line, but the player's own
        // PlaySound for the same id and note returns -1.
        CAndroidCenter.PlaySoundTouch(3, 10);

        String log = CAndroidCenter.GetErrorStr();
        assertTrue(log, log.contains("PlaySoundNoTouch : 3, noteId : 0"));
        assertTrue(log, log.contains("Record sound : 9"));
        assertTrue(log, log.contains("Stop sound : 9"));
        assertTrue(log, log.contains("play sound : 3, noteId : 10"));
        assertEquals(-1, CAndroidCenter.m_soundPlayer.PlaySound(3, 10));
        CAndroidCenter.SetUseSound(1);
        // With sound back on, id 5 still gives -1 because it was never loaded.
        assertEquals(-1, CAndroidCenter.m_soundPlayer.PlaySound(5, 1));
    }

    @Test
    public void touchesReachTheGameAndTheNativeCorePlaysTheirNotes() throws InterruptedException {
        assertEquals(0, CAndroidCenter.LoadTouchSound(1, SOUND, ""));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // A touch sent before CoreGameStart is not queued, so the queue is empty.
        assertEquals("", CAndroidCenter.GetNextTouchMsg());

        CAndroidCenter.CoreGameStart();
        assertTrue(CAndroidCenter.IsCoreGameRunning());
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 110, 210, 0));
        // Queued touches come back joined by "|", each as kind_x_y_time_index, for example
        // down_100_200_<time>_0.
        String[] touches = CAndroidCenter.GetNextTouchMsg().split("\\|");
        assertTrue(touches[0], touches[0].matches("down_100_200_\\d+_0"));
        assertTrue(touches[1], touches[1].matches("up_110_210_\\d+_0"));

        String log = "";
        // Polls up to 200 times at 10 ms each, appending every read because GetErrorStr empties
        // the log.
        for (int i = 0; i < 200 && !log.contains("Stop sound : 1"); i++) {
            Thread.sleep(10);
            log += CAndroidCenter.GetErrorStr();
        }
        assertTrue(log, log.contains("play sound : 1, noteId : 1"));
        assertTrue(log, log.contains("Stop sound : 1"));
        CAndroidCenter.CoreGameStop();
        assertTrue(!CAndroidCenter.IsCoreGameRunning());
    }

    @Test
    public void logChannelKeepsTheSoundLogUntilTheGameTakesIt() {
        CAndroidCenter.SetSoundLog("a;");
        CAndroidCenter.SetSoundLog("b;");
        // SetSoundLog appends, and GetSoundLog leaves the text in place, which is why the next
        // GetErrorStr still returns it all and then clears it.
        assertEquals("a;b;", CAndroidCenter.GetSoundLog());
        assertEquals("a;b;", CAndroidCenter.GetErrorStr());
        assertEquals("", CAndroidCenter.GetErrorStr());
        CAndroidCenter.SendLogToUnity("hello");
        assertEquals(Collections.singletonList("hello"), unity.sentTo("OnAndroidLogInfo"));

        CAndroidCenter.EnableLogWrapper(false);
        // With the wrapper turned off, log text is not kept.
        CAndroidCenter.SetSoundLog("c;");
        assertEquals("", CAndroidCenter.GetErrorStr());
    }

    @Test
    public void audioSearchReportsEachMatchingFileOfTheTree() throws Exception {
        File root = new File(activity.getFilesDir(), "songs");
        // A tree with matches at three depths, one of them with an upper-case extension, and one
        // .jpg that must not match.
        touch(new File(root, "a.mp3"));
        touch(new File(root, "pop/b.MP3"));
        touch(new File(root, "pop/deep/c.mp3"));
        touch(new File(root, "pop/cover.jpg"));

        assertEquals(0, CAndroidCenter.StartSearchAudio(root.getPath(), "mp3"));
        List<String> found = new ArrayList<String>();
        // Waits up to 2 s for the end message, idling the main looper so posted answers are
        // delivered.
        for (int i = 0; i < 200 && unity.sentTo("OnSearchOver").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String json : unity.sentTo("OnOnAuidoFound")) {
            JSONObject hit = new JSONObject(json);
            assertEquals(new File(hit.getString("absolute_path")).getName(), hit.getString("file_name"));
            found.add(hit.getString("file_name"));
        }
        Collections.sort(found);
        // The upper-case b.MP3 is found along with the rest, so matching ignores case, and
        // cover.jpg is left out.
        assertEquals(Arrays.asList("a.mp3", "b.MP3", "c.mp3"), found);
        assertEquals(Collections.singletonList("normal complete"), unity.sentTo("OnSearchOver"));
    }

    @Test
    public void searchOverAFileAnswersAndLeavesTheNextSearchFree() throws Exception {
        File notFolder = new File(activity.getFilesDir(), "single.mp3");
        touch(notFolder);
        assertEquals(0, CAndroidCenter.StartSearchAudio(notFolder.getPath(), "mp3"));
        // A root that is a file is answered before StartSearchAudio returns, so no waiting is
        // needed, and it still returns 0.
        assertEquals(Collections.singletonList("[CAudioSearcher][StartSearch] search_root is not dir"), unity.sentTo("OnSearchOver"));

        // This path is never created, yet that search is expected to end with "normal complete",
        // which proves the first search left the searcher free.
        File empty = new File(activity.getFilesDir(), "empty");
        assertEquals(0, CAndroidCenter.StartSearchAudio(empty.getPath(), "mp3"));
        for (int i = 0; i < 200 && unity.sentTo("OnSearchOver").size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("normal complete", unity.sentTo("OnSearchOver").get(1));
    }

    @Test
    public void assetExportCopiesIntoAMissingFolderOnce() {
        String dest = activity.getExternalFilesDir(null) + "/export/";
        // Copies the asset to dest plus its path plus the suffix, creating the missing export
        // folders on the way.
        String copied = CAndroidCenter.GetInnerAssetsAbsolutePath(SOUND, dest, ".bytes");
        assertEquals(dest + SOUND + ".bytes", copied);
        assertEquals(8044, new File(copied).length());
        // The second call finds the copy already there and returns the same path.
        assertEquals(copied, CAndroidCenter.CopyInnerAssetsToSDCard(SOUND, dest, ".bytes"));
        // For a missing asset, the answer is the exception text rather than a path.
        assertTrue(CAndroidCenter.CopyInnerAssetsToSDCard("music/none", dest, "").startsWith("java.io.FileNotFoundException"));
    }

    private static void touch(File file) throws IOException {
        // Creates the parent folders so nested test files can be written.
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
    }
}
