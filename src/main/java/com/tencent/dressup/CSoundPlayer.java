/*
 * Loads sound files into Android SoundPools and plays them by sound type id. Shared pools hold up
 * to POOL_MAX_SIZE types each, and each named special group gets its own pool. Init must run
 * before LoadTouchSound, and LoadTouchSound must load a type before it can play. Looping plays are
 * tracked per note id and one-shot plays per type. Both are found again later through the pool's
 * hashCode and the stream id. CoreGameStop stops everything, releases the pools and clears every
 * map.
 */
package com.tencent.dressup;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//使用SoundPool类从多个声音文件创建音频，播放、管理和控制   
  
public class CSoundPlayer {
	
	DGMMainActivity m_activity = null;
	
	int     m_good_sound_id = 0;
	/**
	 * Left and right volume for every play except the muted warm-up in PrepareSpecialSound.
	 */
	float   m_fvolume = 1;
	AssetManager m_am = null;//asset文件管理器
	
	
    /**
     * When false, both play methods return -1 without playing, but stop calls still work.
     */
    boolean m_b_use_sound = true;
    /**
     * The pool is kept only as its hashCode, so GetSoundPoolByStreamID must match it against
     * m_soundPoolStreamIdMap before anything can be done with it.
     */
    public class StreamAndSoundPoolIDS {
		// Soundpool音效播放时返回的StreamID，以及所属SoundPool的hashCode。

    	public int streamId;    		
		public int soundPoolId;
		public StreamAndSoundPoolIDS(int streamId, int soundPoolId) {
			super();
			this.streamId = streamId;
			this.soundPoolId = soundPoolId;
		}

	}
    
    /**
     * Shared pools mapped to the type ids loaded into them. GetFreeSoundPool never lets a list
     * grow past POOL_MAX_SIZE.
     */
    HashMap<SoundPool, ArrayList<Integer>> m_soundPoolMap = new HashMap<SoundPool, ArrayList<Integer>>();
    /**
     * Stream ids recorded per pool by UpdateStreamMap. A stream missing here cannot be found, and
     * so cannot be stopped.
     */
    HashMap<SoundPool, ArrayList<Integer>> m_soundPoolStreamIdMap = new HashMap<SoundPool, ArrayList<Integer>>();
    HashMap<Integer, String> m_specialSoundMap = new HashMap<Integer, String>();
    HashMap<String, SoundPool> m_specialSoundPoolMap = new HashMap<String, SoundPool>();//特殊
    
    /**
     * Type id mapped to the sound id that SoundPool.load returned. A key here makes a type
     * playable and blocks a second load of it.
     */
    HashMap<Integer, Integer> m_soundMap = new HashMap<Integer, Integer>();
    /**
     * Note id mapped to its looping stream. StopSound leaves the entry in place, and only
     * CoreGameStop clears it.
     */
    HashMap<Integer, StreamAndSoundPoolIDS> m_keyMap = new HashMap<Integer, StreamAndSoundPoolIDS>();
    /**
     * Type id mapped to its latest one-shot stream. A newer play of the same type replaces the
     * entry without stopping the older stream.
     */
    HashMap<Integer, StreamAndSoundPoolIDS> m_noTouchMap = new HashMap<Integer, StreamAndSoundPoolIDS>();
    
    int POOL_MAX_SIZE = 5;
    int MAX_STREAMS_COUNT = 32;
    int SPECIAL_MAX_STREAMS_COUNT = 8;//特殊音效
    
    /**
     * Special types resolve to their group's pool, which is created if absent. Other types resolve
     * to the shared pool that lists the id, or to null.
     */
    SoundPool GetSoundPool(int sound_type) {
    	//特殊音效使用独立的喇叭池
    	if (m_specialSoundMap.containsKey(sound_type)) {
    		return GetSpecialSoundPool(m_specialSoundMap.get(sound_type));
		}
    	SoundPool soundPool = null;
    	for (HashMap.Entry<SoundPool, ArrayList<Integer>> entry : m_soundPoolMap.entrySet()) {
    	    if (entry.getValue().contains(sound_type)) {
    	    	soundPool = entry.getKey();
				break;
			}
    	}
		return soundPool;    	
    }
    
    /**
     * Reuses a pool that already lists the type, else takes the first pool with room and appends
     * the type to it, else makes a new pool. For example, with a single pool holding five types, a
     * sixth type gets a new pool.
     */
    SoundPool GetFreeSoundPool(int sound_type) {
    	//相同的soundtype 也只是相同的声音文件，不需要额外new一个出来播放相同的声音文件
    	SoundPool soundPool = null;
    	for (HashMap.Entry<SoundPool, ArrayList<Integer>> entry : m_soundPoolMap.entrySet()) {
    	    if (entry.getValue().contains(sound_type)) {
    	    	soundPool = entry.getKey();
				break;
			}
    	}
    	//没有现成的声音文件
    	if (soundPool == null) {
    		for (HashMap.Entry<SoundPool, ArrayList<Integer>> entry : m_soundPoolMap.entrySet()) {
        	    if (entry.getValue().size() < POOL_MAX_SIZE) {
        	    	soundPool = entry.getKey();
        	    	entry.getValue().add(sound_type);
    				break;
    			}
        	}
			
		}
    	if (soundPool == null) {
    		//没有适合的则new一个
    		soundPool = new SoundPool(MAX_STREAMS_COUNT, AudioManager.STREAM_MUSIC, 1);
    		ArrayList<Integer> soundTypes = new ArrayList<Integer>();
    		soundTypes.add(sound_type);
    		m_soundPoolMap.put(soundPool, soundTypes);
		}
    	return soundPool;  
    }
    
    SoundPool GetSpecialSoundPool(String special_name) {
    	//特殊音效使用独立的喇叭池
    	if (m_specialSoundPoolMap.containsKey(special_name)) {
    		return m_specialSoundPoolMap.get(special_name);
		}
    	else {
    		SoundPool soundPool = new SoundPool(SPECIAL_MAX_STREAMS_COUNT, 
    				AudioManager.STREAM_MUSIC, 1);
    		m_specialSoundPoolMap.put(special_name, soundPool);
    		return soundPool;
		}
    	  	
    }
	
    /**
     * Called right after each tracked play so the stop calls can later find the stream's pool.
     */
    void UpdateStreamMap(SoundPool soundPool, int streamId) {
    	if (m_soundPoolStreamIdMap.containsKey(soundPool)) {
    		ArrayList<Integer> streamIds  = m_soundPoolStreamIdMap.get(soundPool);
    		streamIds.add(streamId);
		}
    	else {
    		//第一次
    		ArrayList<Integer> streamIds = new ArrayList<Integer>();
			streamIds.add(streamId);
			m_soundPoolStreamIdMap.put(soundPool, streamIds);
		}
    }
    
    /**
     * Once this runs the stream can no longer be stopped, so RecordLongSound stops the stream
     * before calling it.
     */
    void RemoveFromStreamMap(StreamAndSoundPoolIDS streamAndSoundPoolIDS) {
		SoundPool soundPool = GetSoundPoolByStreamID(streamAndSoundPoolIDS);
		if (soundPool != null && m_soundPoolStreamIdMap.containsKey(soundPool)) {
			ArrayList<Integer> streamIds = m_soundPoolStreamIdMap.get(soundPool);
			if (streamIds.contains(streamAndSoundPoolIDS.streamId)) {
				// Integer.valueOf selects remove(Object); a bare int would remove by index.
				streamIds.remove(Integer.valueOf(streamAndSoundPoolIDS.streamId));
			}
		}
    }
    



	//根据stream查找喇叭池
    SoundPool GetSoundPoolByStreamID(StreamAndSoundPoolIDS streamAndSoundPoolIDS) {
		SoundPool soundPool = null;
    	for (HashMap.Entry<SoundPool, ArrayList<Integer>> entry : m_soundPoolStreamIdMap.entrySet()) {
    	    // Both the pool hashCode and a listed stream id must match. The method returns null
    	    // when the stream was never recorded or has been removed.
    	    if (entry.getKey().hashCode() == streamAndSoundPoolIDS.soundPoolId &&
    	    		entry.getValue().contains(streamAndSoundPoolIDS.streamId)) {
    	    	soundPool = entry.getKey();
				break;
			}
    	}
		return soundPool;
    }

    
    void StopSoundByStreamID(StreamAndSoundPoolIDS streamAndSoundPoolIDS) {
    	SoundPool soundPool = GetSoundPoolByStreamID(streamAndSoundPoolIDS);
    	if (soundPool != null) {
			soundPool.stop(streamAndSoundPoolIDS.streamId);
		}
    }

    /**
     * Only the special pool map is cleared here, so m_soundPoolMap holds released pools until the
     * caller clears it, as CoreGameStop does.
     */
    void ReleaseSoundPool() {
    	for (HashMap.Entry<SoundPool, ArrayList<Integer>> entry : m_soundPoolMap.entrySet()) {
    	    entry.getKey().release();
    	}
    	
    	for (HashMap.Entry<String, SoundPool> entry : m_specialSoundPoolMap.entrySet()) {
    	    entry.getValue().release();
    	}
    	m_specialSoundPoolMap.clear();//直接清掉MAP
    }   
    
	public void Init (DGMMainActivity activity)
	{
		m_activity = activity;
		
		m_am = m_activity.getAssets();
	}	     
    
	/**
	 * Returns 0 on success, -2 if the type is already loaded, -3 if it is already special, and -1
	 * on IOException. An empty special_name selects a shared pool. The file comes from the OBB
	 * when the activity uses one and holds the asset; otherwise it comes from the APK assets.
	 */
	public int LoadTouchSound (int sound_type_id, String soundname, String special_name) {
		if (m_soundMap.containsKey(sound_type_id)) {
			if (CAndroidCenter.m_USE_LOGWRAPPER) {
				CAndroidCenter.SetSoundLog("same sound_type_id");
			}
			return -2;
		}
		if (m_specialSoundMap.containsKey(sound_type_id)) {
			if (CAndroidCenter.m_USE_LOGWRAPPER) {
				CAndroidCenter.SetSoundLog("same special sound_type_id");
			}
			return -3;
		}
		
		try {
			int soundid = 0;
			SoundPool soundPool;
			if (special_name.isEmpty()) {
				soundPool = GetFreeSoundPool(sound_type_id);
			}
			else {
				soundPool = GetSpecialSoundPool(special_name);
				// Registered before loading so GetSoundPool routes the type to this pool. The
				// catch undoes it if the load fails, which lets the type be loaded again later.
				m_specialSoundMap.put(sound_type_id, special_name);
			}
			if (m_activity.IsUseOBB() && m_activity.GetOBBWrapper().IsAssetInOBB (soundname,true))
			{
				soundid = soundPool.load(m_activity.GetOBBWrapper().GetAssetOBBAccessPath (soundname, true),1);
			}
			else {
				
				try (AssetFileDescriptor afd = m_am.openFd(soundname)) {
					soundid = soundPool.load(afd, 1);
				}

			}
			m_soundMap.put(sound_type_id, soundid);
			
			return 0;
		}
		catch (IOException e) {
			m_specialSoundMap.remove(sound_type_id);
			CAndroidCenter.SetSoundLog(e.getMessage());
			return -1;
		}
		
	}

	public void SetTouchSoundVolume (float fvolume)
	{
		m_fvolume = fvolume;
	}

	public void SetUseSound (int bUseSound)
	{
		if (bUseSound != 0) {
			m_b_use_sound = true;
		} else {
			m_b_use_sound = false;
		}
	}
    
    /**
     * Note id 0 plays once, untracked, and returns 0. Any other note loops (loop -1) and returns
     * RecordLongSound's result. The method returns -1 when sound is off or the type is not loaded,
     * and -2 when no pool holds the type.
     */
    public int PlaySound(int sound_type_id, int noteId) {
        if (CAndroidCenter.m_USE_LOGWRAPPER) {
        	CAndroidCenter.SetSoundLog("play sound : " + sound_type_id + ", noteId : " + noteId);
		}
    	if (m_b_use_sound == false) {
    		return -1;
		}
    	
    	if (m_soundMap.containsKey(sound_type_id)) {
    		int 	 soundid = m_soundMap.get(sound_type_id);
        	SoundPool soundPool = GetSoundPool(sound_type_id);
    		//播放音频，第一个参数为音频资源ID
        	if (soundPool == null) {
        		return -2;
			}
        	if (noteId != 0) {
        		int streamid = soundPool.play(soundid,m_fvolume,m_fvolume,1,-1,1);
        		// 记录长音的soundid和 streamid
        		UpdateStreamMap(soundPool, streamid);//播放后第一时间纪录StreamID
        		return RecordLongSound(noteId, streamid, soundPool.hashCode());
			}
        	else {
        		soundPool.play(soundid,m_fvolume,m_fvolume,1,0,1);
        		return 0;
			}    		    		
    	}else {
    		if (CAndroidCenter.m_USE_LOGWRAPPER) {
    			CAndroidCenter.SetSoundLog("cant find sound_type_id ");
    		}
    		return -1;
		}
    	
    }
    

    
    /**
     * Plays once at m_fvolume and returns the same -1 and -2 codes as PlaySound, otherwise 0.
     */
    public int PlaySoundNoTouch(int sound_type_id, int noteId) {
    	//纪录到NoTouch队列，用于后续强杀
        if (CAndroidCenter.m_USE_LOGWRAPPER) {
        	CAndroidCenter.SetSoundLog("PlaySoundNoTouch : " + sound_type_id + ", noteId : " + noteId);
		}
    	if (m_b_use_sound == false) {
    		return -1;
		}
    	
    	if (m_soundMap.containsKey(sound_type_id)) {
    		int 	 soundid = m_soundMap.get(sound_type_id);
        	SoundPool soundPool = GetSoundPool(sound_type_id);
    		//播放音频，第一个参数为音频资源ID
        	if (soundPool == null) {
        		return -2;
			}
    		int streamid = soundPool.play(soundid,m_fvolume,m_fvolume,1,0,1);
    		UpdateStreamMap(soundPool, streamid);//播放后第一时间纪录StreamID
    		//纪录到不受控制队列中，方便后续强杀
    		if (m_noTouchMap.containsKey(sound_type_id)) {
    			m_noTouchMap.remove(sound_type_id);
			}
    		m_noTouchMap.put(sound_type_id, new StreamAndSoundPoolIDS(streamid, soundPool.hashCode()));
    		return 0;
    	}else {
    		if (CAndroidCenter.m_USE_LOGWRAPPER) {
    			CAndroidCenter.SetSoundLog("cant find sound_type_id ");
    		}
    		return -1;
		}
    	
    }
    /**
     * Keeps one loop per note. If the note already has a stream, that stream is stopped and
     * unrecorded, the new one is stored, and the method returns -2. For example, note 7 pressed
     * twice quickly leaves only the second loop.
     */
    private int RecordLongSound(int noteId, int streamId, int soundPoolId) {
    	if (CAndroidCenter.m_USE_LOGWRAPPER) {
			CAndroidCenter.SetSoundLog("Record sound : " + noteId + ", StreamID : " + streamId);
		}
        //需要纪录长音
		if (m_keyMap.containsKey(noteId)) {//短时间重复多点
			
			//stop
			if (CAndroidCenter.m_USE_LOGWRAPPER) {
				CAndroidCenter.SetSoundLog("same noteId" + String.valueOf(noteId));
			}
			StreamAndSoundPoolIDS previous = m_keyMap.get(noteId);
				StopSoundByStreamID(previous);
				RemoveFromStreamMap(previous);
				m_keyMap.remove(noteId);
			m_keyMap.put(noteId, new StreamAndSoundPoolIDS(streamId, soundPoolId));
			return -2;
		}
		else {
			if (noteId != 0) {
				m_keyMap.put(noteId, new StreamAndSoundPoolIDS(streamId, soundPoolId));
			}
			
			return 0;
		}
    }

    
    /**
     * Returns 0 if the note is known and -1 otherwise. Nothing is removed from the maps.
     */
    public int StopSound(int noteId) {
    	if (m_keyMap.containsKey(noteId)) {
			StreamAndSoundPoolIDS streamId = m_keyMap.get(noteId);
			StopSoundByStreamID(streamId);
			if (CAndroidCenter.m_USE_LOGWRAPPER) {
				CAndroidCenter.SetSoundLog("Stop sound : " + noteId + ", StreamID : " + streamId);
			}
			return 0;
		}	
		else {
			if (CAndroidCenter.m_USE_LOGWRAPPER) {
				CAndroidCenter.SetSoundLog("Stop sound error : " + String.valueOf(noteId));
			}
			return -1;
		}			
    }
    
    /**
     * Stops every note loop but not the PlaySoundNoTouch streams. The maps are unchanged and the
     * method always returns 1.
     */
    public int StopTouchSound() {
		String str = "";
		//熄灭所有的长音
		if (CAndroidCenter.m_USE_LOGWRAPPER) {
			str += "Stop StopAll";    		
		}    		
		for (StreamAndSoundPoolIDS streamId : m_keyMap.values()) {
			StopSoundByStreamID(streamId);
			if (CAndroidCenter.m_USE_LOGWRAPPER) {
	    		str +=  ", stream id : " + streamId;
			} 			
		}
		if (CAndroidCenter.m_USE_LOGWRAPPER) {
			CAndroidCenter.SetSoundLog(str);
		}
		return 1;
    	
    }
    
    /**
     * Does what StopTouchSound does and also stops each type's latest one-shot stream. Only the
     * note streams appear in the log.
     */
    public int StopAll() {
		String str = "";
		//熄灭所有的长音
		if (CAndroidCenter.m_USE_LOGWRAPPER) {
			str += "Stop StopAll";    		
		}    		
		Iterator<StreamAndSoundPoolIDS> streamIds = m_keyMap.values().iterator();
		Iterator<StreamAndSoundPoolIDS> noTouchStreamIds = m_noTouchMap.values().iterator();
		while (streamIds.hasNext()) {
			StreamAndSoundPoolIDS streamId = streamIds.next();
			StopSoundByStreamID(streamId);
			if (CAndroidCenter.m_USE_LOGWRAPPER) {
				str += ", stream id : " + streamId;
						 			
			}
		}
		while (noTouchStreamIds.hasNext()) {
			StreamAndSoundPoolIDS streamId = noTouchStreamIds.next();
			StopSoundByStreamID(streamId);
			
		}
		if (CAndroidCenter.m_USE_LOGWRAPPER) {
			CAndroidCenter.SetSoundLog(str);
		}
		return 1;
    	
    }
    
    /**
     * Plays a loaded special type at volume 0 in its group's pool and stops it at once. The stream
     * is not recorded.
     */
    private void PrepareSpecialSound(int sound_type_id) {//每次启动前调用
    	if (m_soundMap.containsKey(sound_type_id)) {
    		int 	 soundid = m_soundMap.get(sound_type_id);
    		//查找喇叭池
    		if (m_specialSoundMap.containsKey(sound_type_id)) {
				String specialName = m_specialSoundMap.get(sound_type_id);
				if (m_specialSoundPoolMap.containsKey(specialName)) {
					if (CAndroidCenter.m_USE_LOGWRAPPER) {
						CAndroidCenter.SetSoundLog("special " + "PrepareSpecialSound " + sound_type_id);
					}
					//播放
					SoundPool soundPool = m_specialSoundPoolMap.get(specialName);
					int streamid = soundPool.play(soundid,0,0,1,0,1);//音量0
					//停止
					soundPool.stop(streamid);
					
				}
			}
    		
    	}
    }
    
    private void PrepareSpecialSound() {
    	for (HashMap.Entry<Integer, String> entry : m_specialSoundMap.entrySet()) {
    		PrepareSpecialSound(entry.getKey());//sound_type_id
    	}
    }
    

    public void CoreGameStart () {
    	//预加载特殊音效：用静音播放一次所有特殊音效
    	PrepareSpecialSound();
    	
    }

    
    /**
     * StopAll must run while the maps still hold the streams. After this, every sound must be
     * loaded again.
     */
    public void CoreGameStop () {
    	//播放中的声音全部熄灭
    	StopAll();
    	
    	//清空所有的声音播放资源
    	m_soundMap.clear();
    	m_keyMap.clear();
    	m_noTouchMap.clear();
    	ReleaseSoundPool();
    	m_soundPoolMap.clear();
    	m_soundPoolStreamIdMap.clear();
    	m_specialSoundMap.clear();
    	m_specialSoundPoolMap.clear();
    }
    
}
