/*
 * Init stores an interval and starts the thread, whose empty run returns at once.
 */
package com.tencent.dressup;

public class CTestMsgTask extends Thread{
	
	public int m_msg_timems = 2;
	
	
	public void Init (int msgTimeMs)
	{
		m_msg_timems = msgTimeMs;
		
		super.start();
	}

	
	@Override
    public void run() { 
    }	
}
