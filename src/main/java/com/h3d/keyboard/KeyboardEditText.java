/*
 * EditText used by Unity-hosted input: each time its window gains focus it asks the input method
 * service of Unity's current activity to show the soft keyboard for this view. It also logs the
 * Back key release before the input method handles it.
 */
package com.h3d.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

public class KeyboardEditText extends EditText
{
	public KeyboardEditText(Context context)
    {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //监听back事件 
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) 
    { 
        // Returning false marks the Back release as unhandled, so it still reaches the input
        // method as usual. Other keys, and the Back press-down, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) 
        { 
            Log.d("Keyboard", "Back Pressed");
            return false; 
        } 
        else
        {
        	return super.onKeyPreIme(keyCode, event); 
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);  
        
        if ( hasWindowFocus )
        {
	        InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The service comes from UnityPlayer's current activity rather than this view's own
	        // context; flag 0 asks for the keyboard with no extra options.
	        imm.showSoftInput(KeyboardEditText.this, 0);
        }
    }

}
