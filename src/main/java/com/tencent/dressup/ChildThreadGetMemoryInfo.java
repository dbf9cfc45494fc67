/*
 * Once a minute, stores this process's private dirty memory into the shared m_mem. A null
 * m_service, any failure or an interrupt ends the loop.
 */
package com.tencent.dressup;

import android.app.ActivityManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

// 每分钟统计一次本进程的TotalPrivateDirty内存(MB)
public class ChildThreadGetMemoryInfo extends Thread{
	public static AtomicInteger m_mem = new AtomicInteger();
		
	public ActivityManager m_service = null;
	@Override
    public void run() { 
    	int flag = 1;
		while(flag != 0)
    	{
			try {
    			int[] array_pids = new int[1];
    			array_pids[0] = android.os.Process.myPid();
    			// The KB value is divided into whole MB, so 150000 KB becomes 146.
    			int totalPrivateDirty = m_service.getProcessMemoryInfo(array_pids)[0].getTotalPrivateDirty()/1024;

                m_mem.set(totalPrivateDirty);
			} catch (Exception e) { 
	        	Log.e("dressup", "GetPrimMemory: " + e.toString());
	        	flag = 0;
			}
			try {
				Thread.sleep(60*1000);
			} catch (InterruptedException e) {
				flag = 0;
			}
    	}
    }	
}
