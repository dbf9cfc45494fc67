package com.tencent.dressup.receiver;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.dressup.DGMMainActivity;

/**
 * Tells the game when a wired headset is plugged or unplugged and when a Bluetooth headset connects
 * or disconnects: "1" when one is on, "0" when it is off.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            DGMMainActivity.UpdateHeadSetState(intent.getIntExtra("state", 0) == 1 ? "1" : "0");
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            DGMMainActivity.UpdateHeadSetState(state == BluetoothProfile.STATE_CONNECTED ? "1" : "0");
        }
    }
}
