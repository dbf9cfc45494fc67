/*
 * Package-private alias of IAwareGameSdk.GameCallBack, used for the phone-info listener.
 */
package com.tencent.vmp.sdkproxy;

import com.huawei.iaware.sdk.gamesdk.IAwareGameSdk;

interface HuaweiGameCallBack extends IAwareGameSdk.GameCallBack {
}
