/*
 * While the core game runs, turns Android touch events into native touch calls and a text log.
 * dispatchTouchEvent sends one message per pointer. AddMsg passes each message to native code and
 * appends it to a buffer, which moves to a queue once it passes 400 characters. GetNextMsg, under
 * the same lock, returns the oldest queued chunk or else the partial buffer.
 */
package com.tencent.dressup;

import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class CTouchProcessor {
	DGMMainActivity m_activity = null;
	
	/**
	 * Full chunks waiting for GetNextMsg, oldest first.
	 */
	LinkedList<String> m_touch_list = new LinkedList<String>();
	StringBuffer m_cur_msg = new StringBuffer(4096);
    private final ReentrantLock m_lock = new ReentrantLock();
    
    CTouchMsgToNative m_touch_to_native = new CTouchMsgToNative();
	
	public void Init (DGMMainActivity activity)
	{
		m_activity = activity;
	}
    
	public void dispatchTouchEvent(MotionEvent event) {   	
        if (!CAndroidCenter.IsCoreGameRunning()) 
        {
            return; 
        }
		
		int pCount = event.getPointerCount();            

		for (int i = 0; i < pCount; i++) {
			
			int activepointerid = event.getPointerId(i);
			// The masked action is the same for every pointer, so only the pointer at
			// getActionIndex reports it.
			int iActionType = event.getActionMasked();
			int iMoveX = (int) event.getX(i);
			int iMoveY = (int) event.getY(i);
			//默认动作是move
			int type = 3;
			//当前动作对应的触点
			if(i == event.getActionIndex())
			{
				// Masked down, up, move, pointer down and pointer up become types 1 to 5. Any other
				// action, such as cancel, sends nothing for the acting pointer.
				if (iActionType == MotionEvent.ACTION_DOWN) {
					type = 1;
					AddMsg("down",type, iMoveX, iMoveY,activepointerid);
				}
				else if (iActionType == MotionEvent.ACTION_UP) {
					type = 2;
					AddMsg("up",type, iMoveX, iMoveY,activepointerid);
				}
				else if (iActionType == MotionEvent.ACTION_MOVE) {
					type = 3;
					AddMsg("move",type, iMoveX, iMoveY,activepointerid);
				}
				else if (iActionType == MotionEvent.ACTION_POINTER_DOWN) {
					type = 4;
					AddMsg("down",type, iMoveX, iMoveY,activepointerid);
				}
				else if (iActionType == MotionEvent.ACTION_POINTER_UP) {
					type = 5;
					AddMsg("up",type, iMoveX, iMoveY,activepointerid);
				}
			}
			else
			{
				// Non-acting pointers always report as moves at their current position.
				type = 3;
				AddMsg("move",type, iMoveX, iMoveY,activepointerid);
			}					

		}	
    }

	
	/**
	 * Each entry reads action_x_y_time_pointerId followed by a bar, for example move_120_340_T_1|
	 * with T in milliseconds. Pointer down and up share the text of down and up, and only msg_type
	 * tells them apart.
	 */
	public void AddMsg(String action, int msg_type, int x, int y,int pointerId) {
		m_lock.lock();
			//传给native
			m_touch_to_native.AddTouchEventData(msg_type,x,y,pointerId);
			m_cur_msg.append(action);
			m_cur_msg.append("_");
			m_cur_msg.append(x);
			m_cur_msg.append("_");
			m_cur_msg.append(y);
			m_cur_msg.append("_");
			m_cur_msg.append(System.currentTimeMillis());
			m_cur_msg.append("_");
			m_cur_msg.append(pointerId);
			m_cur_msg.append("|");
			// A chunk closes at the first append that takes it past 400 characters, so chunks hold
			// only whole entries.
			if (m_cur_msg.length() > 400) {
				m_touch_list.add(m_cur_msg.toString());
				m_cur_msg.delete( 0, m_cur_msg.length() );
			}
        m_lock.unlock();
	}
	
	/**
	 * Returns an empty string when nothing is pending. Queued chunks come out before the open
	 * buffer, which keeps the order.
	 */
	public String GetNextMsg() {
		String msg = "";
		m_lock.lock();
		if (!m_touch_list.isEmpty()) {
			msg += m_touch_list.getFirst();
			m_touch_list.removeFirst();
		}
		else {
			if (m_cur_msg.length() > 0) {
				msg = m_cur_msg.toString();
				m_cur_msg.delete( 0, m_cur_msg.length() );
				
			}
		}
		m_lock.unlock();
		return msg;
	}
	
	public void CoreGameStart () {
	}	
	
	public void CoreGameStop() {
    }
	
}
