/*
 * Public subinterface of oiface CallBack that redeclares systemCallBack for status JSON.
 */
package com.tencent.vmp.sdkproxy;

import com.oppo.oiface.CallBack;

public interface OppoCallback extends CallBack {
    @Override
    void systemCallBack(String content);
}
