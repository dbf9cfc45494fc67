/*
 * Receives the asynchronous result of an OBB mount or unmount, wakes any thread waiting on lock,
 * and logs whether the operation succeeded.
 */
package com.tencent.dressup;

import android.os.storage.OnObbStateChangeListener;
import android.util.Log;

public class OBBStateHandler extends OnObbStateChangeListener {

    /**
     * Waiters synchronize on this object and wait for done; the callback sets done and notifies
     * while holding the same lock.
     */
    final public Object lock = new Object();

    boolean done = false;

    /** 所有mount和umount动作都是异步的, 回调后置done并唤醒等待lock的线程
     */

    @Override
    public void onObbStateChange(String path, int state) {

        synchronized (lock)
        {
            Log.i(OBBWrapper.LOG_TAG, "onObbStateChange state=" + state );
            // done is set for every state, failures included, and is never cleared, so a waiter
            // wakes either way and the outcome appears only in the log.
            done = true;
            lock.notifyAll();
        }

       // Mounted and already-mounted both count as success, but only with a non-null path.
       if( path != null
               && ( state == ( OnObbStateChangeListener.MOUNTED ) || state == ( OnObbStateChangeListener.ERROR_ALREADY_MOUNTED ) ) )
       {
           String stline = String.format("Main OBB mount 成功: path-%s state-%s",path,state) ;
           Log.i(OBBWrapper.LOG_TAG , stline ) ;
       }
       else if( state == ( OnObbStateChangeListener.UNMOUNTED ) )
       {
           String stline = String.format("Main OBB unmount 成功: path-%s state-%s",path,state) ;
           Log.i(OBBWrapper.LOG_TAG , stline ) ;
       }
       else
       {
           String stline = String.format("Main OBB mount/unmount 失败: path-%s state-%s",path,state) ;
           Log.e(OBBWrapper.LOG_TAG , stline ) ;
       }
    }

    /** 收到状态回调后返回true
     */
    public boolean isDone() {
        return done;
    }


}
