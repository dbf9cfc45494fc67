/*
 * Static bridge through which the Unity side drives the native helpers: touch processor, two music
 * players, sound player, sound event task and audio searcher. Music calls go to the gapless
 * looping player while m_activateGaplessPlayer is set and to the regular player otherwise.
 * LoadStorageMusic, LoadOnlineMusic and GetMusicVolume use the regular player in both cases.
 * SetActivity has to run before Init, because Init hands m_activity to each helper and does its
 * setup only once. A sound log is appended by SetSoundLog and drained by GetErrorStr, and an asset
 * can be copied out to a storage path.
 */
package com.tencent.dressup;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CAndroidCenter {

    /**
     * Filled by dispatchTouchEvent and read one message at a time by GetNextTouchMsg.
     */
    static CTouchProcessor m_pProcessor = new CTouchProcessor();
    static CMusicPlayer m_musicPlayer = new CMusicPlayer();
    /**
     * Takes over the music calls from m_musicPlayer while m_activateGaplessPlayer is true.
     */
    static CGaplessLoopingMusicPlayer m_gaplessMusicPlayer = new CGaplessLoopingMusicPlayer();
    static CSoundPlayer m_soundPlayer = new CSoundPlayer();
    static CSoundEventTask m_soundEventTask = new CSoundEventTask();
    static boolean m_core_game_running = false;
    /**
     * Null until SetActivity runs; Init, JumpToAppSetPage and CopyInnerAssetsToSDCard dereference
     * it.
     */
    static DGMMainActivity m_activity = null;

    static String m_error_string = "";
    /**
     * Set by GetErrorStr and SetSoundLog while they move log text around; while it is set,
     * SetSoundLog diverts new text into m_write_log_buffer.
     */
    static boolean m_write_lock = false;

    static CAudioSearcher m_audio_searcher = new CAudioSearcher();

    static String m_sound_log = "";
    /**
     * Text that arrived while m_write_lock was set; it is flushed into m_sound_log ahead of the
     * next SetSoundLog text.
     */
    static String m_write_log_buffer = "";

    /**
     * Turns on the sound log and the extra parameter logging in the asset copy methods.
     */
    static boolean m_USE_LOGWRAPPER = false;

    static boolean m_inited = false;

    /**
     * Read on every music call rather than once at Init, so changing it redirects all later calls
     * to the other player.
     */
    static boolean m_activateGaplessPlayer = false;

    static public void dispatchTouchEvent(MotionEvent ev)
    {
        m_pProcessor.dispatchTouchEvent(ev);
    }

    public static void SetActivity(DGMMainActivity activity)
    {
        m_activity = activity;
    }

    public static void EnableLogWrapper(boolean use_log_wrapper)
    {
        m_USE_LOGWRAPPER = use_log_wrapper;
    }

    static public void OnDestory()
    {
        return;
    }

    public static void TencentXG_Register(String strData)
    {
        return;
    }

    public static void TencentXG_UnRegister()
    {
        return;
    }
    public void TencentXG_SetTag(String strData) {
    }
    public void TencentXG_DeleteTag(String strData){

    }
    public static int GetSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
    public static void Init()
    {
        // Sent before the m_inited check, so the event is reported on every call, repeated ones
        // included.
        DGMMainActivity.ReportIntlEvent("CAndroidCenter_init");
        if(m_inited)
            return;

        m_musicPlayer.Init(m_activity);
        m_gaplessMusicPlayer.Init(m_activity);
        m_pProcessor.Init(m_activity);
        m_soundPlayer.Init(m_activity);
        m_soundEventTask.Init(5);

        m_inited = true;
    }

    public static void ActivateGaplessLoopingMusicPlayer(boolean activate)
    {
        m_activateGaplessPlayer = activate;
    }

    /**
     * Drains the sound log: moves m_sound_log into m_error_string, clears it and returns it. For
     * example, after SetSoundLog("a") and SetSoundLog("b") it returns "ab", and the next call
     * returns "". It returns "" when the wrapper is off and a fixed busy message while the lock is
     * set.
     */
    public static String GetErrorStr()
    {
        if(!m_USE_LOGWRAPPER)
            return "";

        if(m_write_lock)
        {
            return  "writing log,don't get ";
        }
        m_write_lock = true;
        m_error_string = m_sound_log;
        m_sound_log = "";
        m_write_lock = false;

        return m_error_string;
    }

    public static void SetErrorStr(String error_str)
    {
        // Holds only until the next successful GetErrorStr, which overwrites m_error_string with
        // the drained log.
        m_error_string = error_str;
    }

    public static String GetSoundLog()
    {
        return m_sound_log;
    }

    public static void SendLogToUnity(String message)
    {
        // Delivered to the Unity object "_ImmortalObjects" through its OnAndroidLogInfo method.
        UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnAndroidLogInfo", message);
    }

    /**
     * Appends to the sound log, or to the side buffer while m_write_lock is set. Buffered text is
     * flushed first to keep the order: with buffer "x" and log "y", m_sound_log gains "xy".
     */
    public static void SetSoundLog(String log)
    {
        if(!m_USE_LOGWRAPPER)
            return;

        if(m_write_lock)
        {
            m_write_log_buffer += log;
        }
        else
        {
            m_write_lock = true;
            m_sound_log += m_write_log_buffer;
            m_sound_log += log;
            m_write_log_buffer = "";
            m_write_lock = false;
        }
    }

    /**
     * Returns whatever the selected music player returns.
     */
    public static int onPause() {
        if (m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.onPause();
        }
        return m_musicPlayer.onPause();
    }

    public static int onResume() {
        if (m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.onResume();
        }
        return m_musicPlayer.onResume();
    }

    /**
     * Notifies only the selected music player, plus the touch processor and sound player; the
     * other music player is left alone.
     */
    public static void CoreGameStart()
    {
        m_core_game_running = true;
        if(m_activateGaplessPlayer) {
            m_gaplessMusicPlayer.CoreGameStart();
        } else
        {
            m_musicPlayer.CoreGameStart();
        }
        m_pProcessor.CoreGameStart();
        m_soundPlayer.CoreGameStart();
    }

    public static void CoreGameStop()
    {
        m_core_game_running = false;
        if(m_activateGaplessPlayer) {
            m_gaplessMusicPlayer.CoreGameStop();
        } else {
            m_musicPlayer.CoreGameStop();
        }

        m_pProcessor.CoreGameStop();
        m_soundPlayer.CoreGameStop();
    }

    public static boolean IsCoreGameRunning()
    {
        return m_core_game_running;
    }

    public static int LoadMusic(String file_path)
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.LoadMusic(file_path);
        }

        return m_musicPlayer.LoadMusic(file_path);

    }

    /**
     * Always uses the regular player, whatever the gapless flag says.
     */
    public static int LoadStorageMusic(String file_path)
    {
        return m_musicPlayer.LoadStorageMusic(file_path);

    }

    public static int IsLoadComplete()
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.IsLoadComplete();
        }

        return m_musicPlayer.IsLoadComplete();

    }

    /**
     * Always uses the regular player, whatever the gapless flag says.
     */
    public static int LoadOnlineMusic(String url)
    {
        return m_musicPlayer.LoadOnlineMusic(url);
    }

    public static int PlayMusic()
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.PlayMusic();
        }
        return m_musicPlayer.PlayMusic();
    }

    public static int getCurrentMuiscPosition()
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.getCurrentPosition();
        }
        return m_musicPlayer.getCurrentPosition();
    }

    public static int MusicSeek(int pos)
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.Seek(pos);
        }
        return m_musicPlayer.Seek(pos);
    }

    public static int getDuration()
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.getDuration();
        }
        return m_musicPlayer.getDuration();
    }

    public static String GetNextTouchMsg()
    {
        return  m_pProcessor.GetNextMsg();
    }

    public static void SetTouchSoundVolume(float volume)
    {
        m_soundPlayer.SetTouchSoundVolume(volume);
    }

    /**
     * Maps to the sound player's PlaySoundNoTouch; PlaySoundTouch below maps to its PlaySound.
     */
    public static void PlaySound(int sound_id,int loop)
    {
        m_soundPlayer.PlaySoundNoTouch(sound_id, loop);
    }

    public static void PlaySoundTouch(int sound_id,int loop)
    {
        m_soundPlayer.PlaySound(sound_id, loop);
    }

    public static void StopSound(int sound_id)
    {
        m_soundPlayer.StopSound(sound_id);
    }

    public static void StopTouchSound()
    {
        m_soundPlayer.StopTouchSound();
    }

    public static void StopAll()
    {
        m_soundPlayer.StopAll();
    }

    public static int LoadTouchSound(int sound_id, String absolute_path, String extention)
    {
        return  m_soundPlayer.LoadTouchSound(sound_id, absolute_path, extention);
    }

    public static void SetUseSound(int use_sound)
    {
        m_soundPlayer.SetUseSound(use_sound);
    }

    /**
     * Returns -1 while another search runs and 0 otherwise; results and completion arrive later as
     * Unity messages.
     */
    public static int StartSearchAudio(String search_root, String suffix)
    {
        return  m_audio_searcher.StartSearch(search_root,suffix);
    }

    public static void StopSearchAudio()
    {
        m_audio_searcher.StopSearch();
    }

    public static void JumpToAppSetPage() {
        Log.d("H3d_JumpToAppSetPage","------[CAndroidCenter][JumpToAppSetPage] called");
        m_activity.JumpToAppSetPage();
    }

    /**
     * Read from the regular player even in gapless mode; SetMusicVolume keeps both players at the
     * same value.
     */
    public static float GetMusicVolume()
    {
        return  m_musicPlayer.GetMusicVolume();
    }
    /**
     * In gapless mode both players get the volume, but the return value comes from the regular
     * player.
     */
    public static int SetMusicVolume(float fVolume)
    {
        if(m_activateGaplessPlayer) {
            m_gaplessMusicPlayer.SetMusicVolume(fVolume);
        }

        return  m_musicPlayer.SetMusicVolume(fVolume);
    }
    public static int StopMusic()
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.StopMusic();
        }

        return  m_musicPlayer.StopMusic();
    }
    public static int IsPlaying()
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.IsPlaying();
        }

        return  m_musicPlayer.IsPlaying();
    }
    public static int SetLooping(boolean bLooping)
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.SetLooping(bLooping);
        }

        return  m_musicPlayer.SetLooping(bLooping);
    }

    public int MuteMusic(boolean bMute) {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.MuteMusic(bMute);
        }

        return m_musicPlayer.MuteMusic(bMute);
    }

    public static int IsLooping()
    {
        if(m_activateGaplessPlayer) {
            return m_gaplessMusicPlayer.IsLooping();
        }

        return  m_musicPlayer.IsLooping();
    }

    public static String GetInnerAssetsAbsolutePath(String inner_assets_path, String sdcard_dest_dir, String suffix)
    {
        if(m_USE_LOGWRAPPER) {
            Log.d("dgm_android_center", "------[CAndroidCenter][GetInnerAssetsAbsolutePath] para inner_assets_path:" + inner_assets_path);
            Log.d("dgm_android_center", "------[CAndroidCenter][GetInnerAssetsAbsolutePath] para sdcard_dest_dir:" + sdcard_dest_dir);
            Log.d("dgm_android_center", "------[CAndroidCenter][GetInnerAssetsAbsolutePath] para suffix:" + suffix);
        }


        return  CopyInnerAssetsToSDCard(inner_assets_path, sdcard_dest_dir, suffix);
    }

    /**
     * Copies an asset to sdcard_dest_dir + inner_assets_path + suffix and returns that path. A
     * file already there is returned as-is, and on failure the exception text is returned in place
     * of a path.
     */
    public static String CopyInnerAssetsToSDCard(String inner_assets_path, String sdcard_dest_dir, String suffix)
    {
        if(m_USE_LOGWRAPPER) {
            Log.d("dgm_android_center", "------[CAndroidCenter][CopyInnerAssetsToSDCard] para inner_assets_path:" + inner_assets_path);
            Log.d("dgm_android_center", "------[CAndroidCenter][CopyInnerAssetsToSDCard] para sdcard_dest_dir:" + sdcard_dest_dir);
            Log.d("dgm_android_center", "------[CAndroidCenter][CopyInnerAssetsToSDCard] para suffix:" + suffix);
        }

        // Joined without separators, so sdcard_dest_dir must end with "/": "/sdcard/g/" +
        // "music/a.ogg" + ".bytes" gives "/sdcard/g/music/a.ogg.bytes".
        String dest_file_path = sdcard_dest_dir + inner_assets_path + suffix;
        Log.d("dgm_android_center", "------[CAndroidCenter][CopyInnerAssetsToSDCard] dest_file_path:"+ dest_file_path);

        // Existence alone decides; the existing file's content is not compared with the asset.
        if(new File(dest_file_path).exists())
        {
            return dest_file_path;
        }

        // The folder that will hold the copy, created when missing.
        String dest_dir = new File(dest_file_path).getParent();
        Log.d("dgm_android_center", "------[CAndroidCenter][CopyInnerAssetsToSDCard] dest_dir:"+ dest_dir);

        File destDir = new File(dest_dir);
        if (!destDir.exists()) {
            // If creating the folder fails, the FileOutputStream below throws and the catch
            // handles it.
            destDir.mkdirs();
        }


        try {
            // Needs m_activity set, since the asset manager is reached through its application
            // context.
            InputStream is = m_activity.getApplicationContext().getAssets().open(inner_assets_path);
            FileOutputStream fos = new FileOutputStream(new File(dest_file_path));
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // Copies in 1024-byte chunks until read signals end of stream with -1.
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();

            return dest_file_path;
        } catch (Exception e) {
            Log.e("dgm_android_center", "write inner assets to sdcard failed");
            e.printStackTrace();
            // Callers get the exception text instead of a path and must tell the two apart
            // themselves.
            return e.toString();
        }
    }


}
