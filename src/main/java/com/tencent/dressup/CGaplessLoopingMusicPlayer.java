/*
 * Plays a track from the app's raw resources with no gap between repeats by chaining two
 * MediaPlayer instances. LoadMusic turns the asset path into a raw resource id, creates the
 * current player, and calls createNextMediaPlayer. That method builds a second player for the same
 * resource and links it with setNextMediaPlayer. When the current player ends, the platform starts
 * the linked one, and the completion listener releases the finished player, promotes the next one
 * and builds a fresh next, so the chain keeps repeating. Init must run before LoadMusic, and most
 * public controls act only while m_bprepare is 0.
 */
package com.tencent.dressup;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.Log;

import com.tencent.dressup.util.DGMLogUtil;

import java.io.File;

public class CGaplessLoopingMusicPlayer {

	// 当前activity
	DGMMainActivity m_activity = null;
	// 播放控制
	MediaPlayer m_CurrentPlayer = null;
	/**
	 * The player linked to start right after m_CurrentPlayer; it is replaced each time the current
	 * one completes.
	 */
	MediaPlayer m_NextPlayer = null;
	/**
	 * Raw resource id of the loaded track; 0 means none, and createNextMediaPlayer then builds
	 * nothing and returns -1.
	 */
	int m_ResId = 0;
    int m_Counter= 1;
    // 播放器状态
    int m_bprepare = -1;
    // 音乐文件路径
    String m_FilePath;

    // assets
    AssetManager m_am = null;

    // 音量
    AudioManager m_audioManager = null;
    /**
     * Last volume passed to SetMusicVolume, applied to each newly built next player; -1 until
     * SetMusicVolume has been called.
     */
    float m_cur_music_volume = -1;

    private String TAG = "GaplessTAG";
    
    public void Init(DGMMainActivity activity)
    {
    	m_activity = activity;
    	m_am = m_activity.getAssets();
        m_audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
    	DGMLogUtil.WriteLogToSDCard("CGaplessLoopingMusicPlayer init");
    }
    
    private final OnCompletionListener onCompletionListener =
        new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            DGMLogUtil.WriteLogToSDCard("onCompletion");

            // By now the platform has already started the linked next player, so promoting it
            // keeps every control pointed at the instance that is actually playing.
            mp.release();
            m_CurrentPlayer = m_NextPlayer;

            // Must come after the promotion, because createNextMediaPlayer links the new player to
            // whatever m_CurrentPlayer holds.
            createNextMediaPlayer();
        }
    };
    
    private int createNextMediaPlayer()
	{
        if(m_ResId == 0){  //无资源文件直接返回
            
            return -1;
        }

        DGMLogUtil.WriteLogToSDCard("createNextMediaPlayer");
        m_NextPlayer = MediaPlayer.create(m_activity, m_ResId);

		//设置音量
        _SetMusicVolume(m_NextPlayer);
        
		// Linking makes the platform start m_NextPlayer the moment m_CurrentPlayer ends, which is
		// what removes the gap.
		m_CurrentPlayer.setNextMediaPlayer(m_NextPlayer);
		// The listener is attached to each current player in turn, so every hand-off passes
		// through onCompletion.
		m_CurrentPlayer.setOnCompletionListener(onCompletionListener);
        
        //拖动进度条，开始播放音乐
        m_CurrentPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

          @Override
          public void onSeekComplete(MediaPlayer mp) {
            // Seeking therefore also resumes playback: Seek on a paused player starts it once the
            // seek lands.
            mp.start();
          }
        });
		
		return 0;
	}
    
    // 加载音乐
    public int LoadMusic(String sAssetFilePath)
    {
    	m_FilePath = sAssetFilePath;

        m_bprepare = -1;
        
        // Resolved before any player is created, since both MediaPlayer.create calls depend on it.
        m_ResId = _GetRawResId();
        // The players of the previous track are let go before new ones are made.
        if (m_CurrentPlayer != null) m_CurrentPlayer.release();
        if (m_NextPlayer != null) m_NextPlayer.release();
        m_CurrentPlayer = MediaPlayer.create(m_activity, m_ResId);
        
        //加载并加入队列
        int err = _LoadMusic(m_CurrentPlayer);
        if(err != 0){
        
            return err;
        }
	
		// Runs after _LoadMusic has set m_bprepare to 0, so _SetMusicVolume applies the stored
		// volume to the next player instead of returning -1.
		createNextMediaPlayer();
        
        return 0;
    }
      
   ///= 无缝循环播放
    
    private int _SetMusicVolume(MediaPlayer player)
    {
        if(m_bprepare != 0)
            return -1;

        float volume = m_cur_music_volume;
        player.setVolume(volume, volume);
        
        return 0;
    }
    
    private int _LoadMusic(MediaPlayer player)
    {
         DGMLogUtil.WriteLogToSDCard("_LoadMusic:" + player);
        System.err.println("");
        // MediaPlayer.create returns an already prepared player, so marking the track loaded is
        // the only step left.
        m_bprepare = 0;
        
        return 0;
    }
    
    public int IsLoadComplete()
    {
        return m_bprepare;
    }
      
      
    public int PlayMusic()
    {
        if(m_bprepare != 0)
            return -1;

        m_CurrentPlayer.start();
        
        DGMLogUtil.WriteLogToSDCard("PlayMusic");

        return 0;
    }
    
    public int Seek(int iSeekTo)
    {
        if(m_bprepare != 0)
            return -1;

        m_CurrentPlayer.seekTo(iSeekTo);
        
        DGMLogUtil.WriteLogToSDCard("seekTo" + iSeekTo);

        return 0;
    }
    
    public int getDuration()
    {
        if(m_bprepare != 0)
            return -1;
        return m_CurrentPlayer.getDuration();
    }
    
    public int getCurrentPosition()
    {
        if(m_bprepare != 0)
            return 0;
        return m_CurrentPlayer.getCurrentPosition();
    }
    
    public int onPause()
    {
        if(m_bprepare != 0)
            return -1;
        m_CurrentPlayer.pause();

        return 0;
    }
    
    public int onResume()
    {
        if(m_bprepare != 0)
            return -1;
        m_CurrentPlayer.start();

        return 0;
    }
    
    public void CoreGameStart()
    {
    	
    }
    
    /**
     * Unlike the other controls, this does not check m_bprepare; the reset player must be loaded
     * again. It leaves m_NextPlayer untouched.
     */
    public void CoreGameStop()
    {
    	m_bprepare = -1;
    	m_CurrentPlayer.reset();
    }
    
    public int SetMusicVolume(float volume)
    {
        
        if(m_bprepare != 0)
            return -1;
        
        // Only the current player changes now; m_cur_music_volume carries the value to each next
        // player as it is created.
        m_CurrentPlayer.setVolume(volume, volume);
        m_cur_music_volume = volume;
        return 0;
    }
    
    public int StopMusic()
    {
        if(m_bprepare != 0)
            return -1;
        m_CurrentPlayer.stop();
        return 0;
    }
    
    public int IsLooping()
    {
    	// Looping is not a player setting here: this method and SetLooping return 0 without
    	// touching any player.
    	return 0;
    }
    
    public int IsPlaying()
    {
        if(m_bprepare != 0)
            return -1;

        // 0 means playing and -1 means not playing, which matches the class's 0-for-success
        // convention.
        return m_CurrentPlayer.isPlaying() ? 0 : -1;
    }
    
    public int SetLooping(boolean bLooping)
    {
    	return 0;
    }
    
    // 播放器静音
    public int MuteMusic(boolean bIsMute)
    {
        if(m_bprepare != 0)
            return -1;
    
        // This mutes the whole music stream through AudioManager, not just this player.
        m_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, bIsMute);
        
        return 0;
    }
    

    /**
     * The raw resource of the track that LoadMusic names: "music/bgm_1.wav" plays res/raw/bgm_1.
     */
    private int _GetRawResId()
    {
      // Only the last extension is stripped, so "a.b.ogg" becomes "a.b"; getIdentifier returns 0
      // when no raw resource has that name.
      String name = new File(m_FilePath).getName().replaceFirst("\\.[^.]*$", "");
      return m_activity.getResources().getIdentifier(name, "raw", m_activity.getPackageName());
    }
    
    private static void DgmLog(String stringtoLog) {
  		Log.i("dgm:" , "---------:: " + stringtoLog);
  	}
}
