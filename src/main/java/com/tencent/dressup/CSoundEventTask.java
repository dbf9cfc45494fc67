/*
 * Polls native code for sound events on a background thread and turns each one into a play or stop
 * call on CAndroidCenter. Init sets the poll interval in milliseconds and starts the thread.
 */
package com.tencent.dressup;

public class CSoundEventTask extends Thread{
	public int m_msg_timems = 5;
	
	@Override
    public void run() { 
		while (true)
		{
			try
			{
		        int sound_event = 0;
		        int sound_noteid = 0;
		        sound_event = CTouchMsgToNative.GetSoundEvent();
		    	sound_noteid = CTouchMsgToNative.GetSoundNoteId();
		    	if (sound_event > 0) {
		    		// Event 305 splits into type 3 with play flag 5 and plays. Event 300 gives
		    		// flag 0 and stops the note, if its id is nonzero.
		    		int sound_type = sound_event / 100;
		    		int play_ctrl = sound_event % 100;
		    		
		    		if (sound_type > 0) {
		    			if (play_ctrl > 0) {
		    				CAndroidCenter.PlaySoundTouch(sound_type, sound_noteid);
						}
		    			else {
		    				//关闭
		    				if (sound_noteid != 0) {
		    					CAndroidCenter.StopSound(sound_noteid);
							}
		    				
							
						}
		    			
		    		}
		    		
		    		
				}
				Thread.sleep(m_msg_timems);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				return;
			}
		}
    }
	
	public void Init(int msg_timems) {
		m_msg_timems = msg_timems;
		super.start();
	}

}
