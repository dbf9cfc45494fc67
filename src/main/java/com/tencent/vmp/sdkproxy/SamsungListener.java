/*
 * Package-private alias of GameSDKManager.Listener, used for the temperature-warning listener.
 */
package com.tencent.vmp.sdkproxy;

import com.samsung.android.gamesdk.GameSDKManager;

interface SamsungListener extends GameSDKManager.Listener {
}
