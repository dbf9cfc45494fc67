/*
 * Activity that closes itself shortly after it is created: a Timer task posts a message to a
 * Handler made on the creating thread, and the Handler stops the timer and finishes the activity.
 */
package com.tencent.dressup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TransparentActivity extends Activity {

    private Timer timer ;
	//这是透明activity

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, so finish runs on the main thread rather than on the Timer's thread.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==100){
                    timer.cancel();
                    finish();
                }
            }
        };

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what=100;
                message.obj = System.currentTimeMillis();
                handler.sendMessage(message);
            }
        };

        //从第500ms开始，每隔2000MS执行一次
        timer = new Timer();
        // The first run after 500 ms ends the activity, so the 2000 ms repeat normally never
        // fires.
        timer.schedule(task,500,2000);
    }
}
