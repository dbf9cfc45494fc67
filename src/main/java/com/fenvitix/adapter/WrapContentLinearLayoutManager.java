/*
 * A LinearLayoutManager that adds nothing, keeping the default vertical orientation with reversal
 * off.
 */
package com.fenvitix.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The chat list's vertical layout.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
