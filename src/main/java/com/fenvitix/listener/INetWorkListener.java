/*
 * Declares one callback delivering a network notification type as plain string.
 */
package com.fenvitix.listener;

public interface INetWorkListener {

    /**
     * 网络结果通知
     */
    void onNetWorkNotify(String noticationType);
}
