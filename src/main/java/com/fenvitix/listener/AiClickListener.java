/*
 * Callback taking the clicked view and a chat button string.
 */
package com.fenvitix.listener;

import android.view.View;

public interface AiClickListener {
    void onClick(View view, String chatButton);
}
