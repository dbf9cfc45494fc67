/* Stand-in for OPPO's OIFace (a device service, not rebuilt): the system status the game is told. */
package com.oppo.oiface;

public interface CallBack {
    void systemCallBack(String content);
}
