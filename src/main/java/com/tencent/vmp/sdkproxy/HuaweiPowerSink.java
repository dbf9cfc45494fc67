/*
 * Package-private alias of the PowerKit Sink, used for the thermal-level sink.
 */
package com.tencent.vmp.sdkproxy;

import com.huawei.android.powerkit.Sink;

interface HuaweiPowerSink extends Sink {
}
