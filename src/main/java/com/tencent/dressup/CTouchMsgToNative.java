/*
 * Bridges to the native library update_activity_input, which is loaded when the class first loads.
 * Touches go in through AddTouchData, and sound event codes and note ids come out through
 * GetSoundEvent and GetSoundNoteId.
 */
package com.tencent.dressup;

import android.util.Log;

public class CTouchMsgToNative {	

	public CTouchMsgToNative() {
		
	}
	static {
		Log.e("qqx5", System.currentTimeMillis() + "loadlibrary [update_activity_input] start");
		System.loadLibrary("update_activity_input");
		Log.e("qqx5", System.currentTimeMillis() + "loadlibrary [update_activity_input] end");
	}

    public int GetSoundEventData() {
		return GetSoundEvent();
	}
    public int GetSoundNoteIdData() {
		return GetSoundNoteId();
	}    
    public void AddTouchEventData(int action, int x, int y, int pointid) {
		AddTouchData(action, x, y, pointid);
	}
    
    public static native void AddTouchData(int action, int x, int y, int pointid);    
    
    
    public static native int GetSoundEvent( );
    public static native int GetSoundNoteId( );
	
	
}
