/*
 * Wraps one reused MediaPlayer for game music that can come from an APK asset, a file on storage
 * or an online URL, and reports events back to Unity. Each load resets the player, sets m_bprepare
 * to -1 and attaches a completion listener that sends the source path to Unity. Asset and storage
 * loads then prepare synchronously; the URL load prepares asynchronously, and callers poll
 * IsLoadComplete until m_bprepare turns 0. Until then the playback, volume, looping and mute calls
 * do nothing and return -1 (or 0 for position). OnStartVoip and OnStopVoip lower and then restore
 * the system music stream volume around a voice session.
 */
package com.tencent.dressup;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CMusicPlayer {

    // 当前activity
    DGMMainActivity m_activity = null;
    // 播放控制
    MediaPlayer m_mediaPlayer = new MediaPlayer();
    // 播放器状态
    int m_bprepare = -1;

    // assets
    AssetManager m_am = null;

    // 音量
    AudioManager m_audioManager = null;
    float m_cur_music_volume = -1;

    // 回话模式用
    float m_volume_music = 0f;

    public void Init(DGMMainActivity activity)
    {
        m_activity = activity;
        m_am = m_activity.getAssets();
        m_audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        // Set once here; because playback starts when a seek completes, Seek also resumes a paused
        // track.
        m_mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    public void CoreGameStart()
    {

    }

    public void CoreGameStop()
    {
        // A reset player holds no track, so it must be loaded again.
        m_bprepare = -1;
        m_mediaPlayer.reset();
    }

    public int LoadMusic(String sAssetFilePath)
    {
        // Cleared first so the controls refuse to act while the player changes source, and it
        // stays -1 if any step below throws.
        m_bprepare = -1;

        // 准备新的
        m_mediaPlayer.reset();
        CAndroidCenter.SendLogToUnity("[LoadMusic] 0");

        try{

            AssetFileDescriptor afd = m_am.openFd(sAssetFilePath);
            CAndroidCenter.SendLogToUnity("[LoadMusic] 1");
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            afd.close();

            // The path itself is the message id Unity receives when this track finishes.
            this.SetCompleteListener(sAssetFilePath);
            CAndroidCenter.SendLogToUnity("[LoadMusic] 2");
            // Synchronous prepare blocks until the player is ready, and only after it returns does
            // m_bprepare become 0.
            m_mediaPlayer.prepare();
            m_bprepare = 0;
            CAndroidCenter.SendLogToUnity("[LoadMusic] 3");
            return 0;
        }
        catch(Exception e)
        {
            m_bprepare = -1;
            // Any failure, such as openFd on a missing asset, returns -1 and passes the exception
            // message to CAndroidCenter.SetSoundLog.
            CAndroidCenter.SetSoundLog(e.getMessage());
            return -1;
        }
    }

    public int LoadStorageMusic(String sStorageFilePath)
    {
        // 准备新的
        m_bprepare = -1;
        m_mediaPlayer.reset();

        // Try-with-resources closes the stream once prepare has returned or thrown.
        try (FileInputStream fis = new FileInputStream(new File(sStorageFilePath))) {
            m_mediaPlayer.setDataSource(fis.getFD());

            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.SetCompleteListener(sStorageFilePath);
            m_mediaPlayer.prepare();
            m_bprepare = 0;
            return 0;
        } catch (IOException e) {
            m_bprepare = -1;
            CAndroidCenter.SetSoundLog(e.getMessage());
            return -1;
        }
    }

    public int LoadOnlineMusic(String sOnlineUrl)
    {
        m_bprepare = -1;

        m_mediaPlayer.reset();

        try {
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setDataSource(sOnlineUrl);
            this.SetCompleteListener(sOnlineUrl);
            // 异步prepare
            m_mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // This is the only place m_bprepare becomes 0 for an online track; until it
                    // fires, the gated controls keep returning -1.
                    m_bprepare = 0;
                }
            });
            m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    UnityPlayer.UnitySendMessage("_ImmortalObjects",
                            "OnLoadOnlineMusicErr", "prepared: " + m_bprepare + " what: " + what + " extra: " + extra);

                    // Returning false makes MediaPlayer also call the completion listener, so
                    // Unity gets OnCompletMusicCallback with the URL after OnLoadOnlineMusicErr.
                    return false;
                }
            });

            m_mediaPlayer.prepareAsync();
            // Here 0 only means the request has started; the outcome arrives later through the
            // listeners above.
            return 0;
        } catch (IOException e) {
            m_bprepare = -1;
            CAndroidCenter.SetSoundLog(e.getMessage());
            return -1;
        }

    }

    private void SetCompleteListener(final String msgId)
    {
        m_mediaPlayer.setOnCompletionListener(new OnCompletionListener(){

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnCompletMusicCallback", msgId);

            }

        });
    }

    public int IsLoadComplete()
    {
        return m_bprepare;
    }


    public int PlayMusic()
    {

        if(m_bprepare != 0)
            return -1;

        m_mediaPlayer.start();

        return 0;
    }

    public int Seek(int iSeekTo)
    {
        if(m_bprepare != 0)
            return -1;

        m_mediaPlayer.seekTo(iSeekTo);

        return 0;
    }

    public int getDuration()
    {
        if(m_bprepare != 0)
            return -1;

        return m_mediaPlayer.getDuration();
    }

    public int getCurrentPosition()
    {
        if(m_bprepare != 0)
            return 0;
        return m_mediaPlayer.getCurrentPosition();
    }

    public int onPause()
    {
        if(m_bprepare != 0)
            return -1;
        m_mediaPlayer.pause();

        return 0;
    }

    public int onResume()
    {
        if(m_bprepare != 0)
            return -1;
        m_mediaPlayer.start();

        return 0;
    }

    public float GetMusicVolume()
    {
        if(m_bprepare != 0)
            return -1;
        // If no volume has been set through SetMusicVolume yet, this reports the system music
        // stream level as a fraction: level 9 of a maximum of 15 gives 0.6.
        if(m_cur_music_volume < 0){
            int maxVolume = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float fVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return (fVolume / maxVolume);
        }
        return m_cur_music_volume;
    }

    public int SetMusicVolume(float volume)
    {

        if(m_bprepare != 0)
            return -1;

        m_mediaPlayer.setVolume(volume, volume);
        // Remembered so that GetMusicVolume returns this value instead of the stream level.
        m_cur_music_volume = volume;
        return 0;
    }

    public int StopMusic()
    {
        if(m_bprepare != 0)
            return -1;
        m_mediaPlayer.stop();
        // A stopped player must be loaded again before it plays.
        m_bprepare = -1;
        return 0;
    }

    public int IsPlaying()
    {
        if(m_bprepare != 0)
            return -1;

        // 0 means playing; -1 means not playing or not loaded.
        return m_mediaPlayer.isPlaying() ? 0 : -1;
    }


    public int IsLooping()
    {
        if(m_bprepare != 0)
            return -1;

        return m_mediaPlayer.isLooping() ? 0 : -1;
    }

    public int SetLooping(boolean bLooping)
    {
        if(m_bprepare != 0)
            return -1;

        m_mediaPlayer.setLooping(bLooping);
        return 0;
    }

    // 播放器静音
    public int MuteMusic(boolean bIsMute)
    {
        if(m_bprepare != 0)
            return -1;

        m_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, bIsMute);

        return 0;
    }

    public int OnStartVoip(float volume)
    {
        int maxVolume =  m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        m_volume_music = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Target level as a fraction of the stream maximum: a maximum of 15 and volume 0.4 give
        // (int)6.0 = 6.
        int nvolume = (int)(maxVolume * volume);
        // This only ever lowers the volume: at level 5 the stream is left alone, at level 9 it
        // drops to 6. Either way, the current level has been saved for OnStopVoip.
        if(m_volume_music <= nvolume){
            DgmLog("dgm OnStartVoip old:" + m_volume_music + " < x:"+ nvolume);
            return 0;
        }

        m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nvolume, 0);
        DgmLog("dgm OnStartVoip volume:" + nvolume);
        return 0;
    }

    public int OnStopVoip(){

        // Writes back the level saved by the last OnStartVoip, for example 9 after the drop to 6;
        // before any OnStartVoip it writes 0.
        m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)m_volume_music, 0);

        DgmLog("dgm OnStopVoip volume:" + m_volume_music);
        return 0;
    }

    private static void DgmLog(String stringtoLog) {
        Log.i("dgm:" , "---------:: " + stringtoLog);
    }
}
